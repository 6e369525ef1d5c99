/*
 * A Java3D TransformGroup that carries a name, a visibility flag, a method flag and ordered
 * numeric parameters. Its chain of PrimitiveGroup parents yields a depth and a slash-joined path,
 * and its first Primitive child, if any, supplies the appearance.
 */
package seldetro.shapes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.TransformGroup;

import seldetro.j3d.Primitive;
import utils.Java3DUtils;

/**
 * A named group of the shape grammar: a method call or a shape, holding at most one terminal
 * Primitive child.
 */
public class PrimitiveGroup extends TransformGroup {

    private boolean visible = true;
    protected boolean method;
    /**
     * A linked map keeps insertion order, such as width, height, depth for a box. getShapeParams
     * hands out this map itself, and subclasses fill it through that getter.
     */
    private HashMap<String, Double> shapeParams = new LinkedHashMap<String, Double>();

    public PrimitiveGroup(String name, boolean method) {
        setName(name);
        this.method = method;
        Java3DUtils.setStandardPermissions(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public boolean isMethod() {
        return method;
    }

    public int getDepth() {
        int depth = 0;
        // Stops at the first parent of another type or at null, so a root gives 0 and b in S/p/b
        // gives 2.
        for (Node n = getParent(); n instanceof PrimitiveGroup; n = n.getParent()) {
            depth++;
        }
        return depth;
    }

    public String getPath() {
        String path = getName();
        for (Node n = getParent(); n instanceof PrimitiveGroup; n = n.getParent()) {
            path = n.getName() + "/" + path;
        }
        return path;
    }

    public HashMap<String, Double> getShapeParams() {
        return shapeParams;
    }

    public boolean hasTerminalChild() {
        return getPrimitive() != null;
    }

    /**
     * The first Primitive among the children wins; null when there is none.
     */
    public Primitive getPrimitive() {
        Iterator<Node> it = getAllChildren();
        while (it.hasNext()) {
            Node child = it.next();
            if (child instanceof Primitive) {
                return (Primitive) child;
            }
        }
        return null;
    }

    public Appearance getAppearance() {
        Primitive p = getPrimitive();
        return p == null ? null : p.getAppearance();
    }

    public double getVolume() {
        // Subclasses that know their size, such as BoxGroup, override this default.
        throw new UnsupportedOperationException("The volume of " + getClass().getSimpleName() + " is unknown.");
    }
}
