/*
 * A group whose children the accessors all cast to Shape3D; the triangle, vertex and appearance
 * queries look only at the first child's indexed triangle geometry and appearance.
 */
package seldetro.j3d;

import java.util.Iterator;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.IndexedTriangleArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;

import utils.Java3DUtils;

/**
 * A terminal shape of the grammar: a group whose children are Shape3Ds.
 */
public class Primitive extends Group {

    /**
     * Capabilities are set at construction, before the group can become live.
     */
    public Primitive() {
        Java3DUtils.setStandardPermissions(this);
    }

    public Primitive(Shape3D shape) {
        this();
        addChild(shape);
    }

    public Shape3D[] getShapes() {
        Shape3D[] shapes = new Shape3D[numChildren()];
        Iterator<Node> it = getAllChildren();
        for (int i = 0; it.hasNext(); i++) {
            // Throws ClassCastException if any child is not a Shape3D.
            shapes[i] = (Shape3D) it.next();
        }
        return shapes;
    }

    public IndexedTriangleArray getIndexedTriangleArray() {
        // With no children this throws ArrayIndexOutOfBoundsException; shapes after the first are
        // ignored.
        return (IndexedTriangleArray) getShapes()[0].getGeometry();
    }

    public Appearance getAppearance() {
        return getShapes()[0].getAppearance();
    }

    public int getNumTriangles() {
        // Three indices a triangle: an index count of 12 gives 4 triangles.
        return getIndexedTriangleArray().getIndexCount() / 3;
    }

    public int getNumVertices() {
        return getIndexedTriangleArray().getVertexCount();
    }
}
