/*
 * Builds an axis-aligned box mesh from three sizes and records those sizes as shape parameters. It
 * wraps the mesh in a lit grey Shape3D inside a Primitive child, and getVolume multiplies the
 * recorded sizes back together. Each face gets four vertices of its own, so a box has 24 vertices,
 * 36 indices and 12 triangles, with flat normals per face.
 */
package seldetro.shapes;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.IndexedTriangleArray;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Color3f;

import seldetro.j3d.Primitive;
import utils.Java3DUtils;

/**
 * A box width x height x depth, centred on the group's origin.
 */
public class BoxGroup extends PrimitiveGroup {

    public BoxGroup(String name, double width, double height, double depth) {
        super(name, false);
        getShapeParams().put("width", width);
        getShapeParams().put("height", height);
        getShapeParams().put("depth", depth);

        float[] half = {(float) width / 2, (float) height / 2, (float) depth / 2};
        float[] coords = new float[72];
        float[] normals = new float[72];
        int[] indices = new int[36];
        int v = 0;
        // Faces come in the order -x, +x, -y, +y, -z, +z, so face f owns vertices 4f to 4f+3, and
        // the +x face starts at vertex 4.
        for (int axis = 0; axis < 3; axis++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                // u x w points along the face normal, so the corners run counter-clockwise seen
                // from outside.
                int u = sign > 0 ? (axis + 1) % 3 : (axis + 2) % 3;
                int w = sign > 0 ? (axis + 2) % 3 : (axis + 1) % 3;
                int first = v;
                for (int corner = 0; corner < 4; corner++, v++) {
                    coords[v * 3 + axis] = sign * half[axis];
                    // Corners 0 to 3 sit at (u,w) = (-,-), (+,-), (+,+), (-,+), so they go round
                    // the face and do not cross it.
                    coords[v * 3 + u] = (corner == 1 || corner == 2 ? 1 : -1) * half[u];
                    coords[v * 3 + w] = (corner >= 2 ? 1 : -1) * half[w];
                    // Only the axis component is written; the other two keep the array's initial
                    // zero, which makes a unit normal.
                    normals[v * 3 + axis] = sign;
                }
                int[] tris = {0, 1, 2, 0, 2, 3};
                for (int i = 0; i < 6; i++) {
                    // first / 4 is the face number, and each face fills six index slots; for the
                    // +x face, first = 4 and slots 6 to 11 get 4, 5, 6, 4, 6, 7.
                    indices[first / 4 * 6 + i] = first + tris[i];
                }
            }
        }
        IndexedTriangleArray geom = new IndexedTriangleArray(24, GeometryArray.COORDINATES | GeometryArray.NORMALS, 36);
        Java3DUtils.setStandardPermissions(geom);
        geom.setCoordinates(0, coords);
        geom.setNormals(0, normals);
        geom.setCoordinateIndices(0, indices);
        // The normal indices reuse the coordinate indices because each vertex stores its normal at
        // its own position.
        geom.setNormalIndices(0, indices);

        Appearance appearance = new Appearance();
        Material material = new Material();
        material.setDiffuseColor(new Color3f(0.7f, 0.7f, 0.7f));
        material.setLightingEnable(true);
        appearance.setMaterial(material);
        Java3DUtils.setStandardPermissions(material);
        Java3DUtils.setStandardPermissions(appearance);

        Shape3D shape = new Shape3D(geom, appearance);
        Java3DUtils.setStandardPermissions(shape);
        addChild(new Primitive(shape));
    }

    @Override
    public double getVolume() {
        // Reads the sizes stored by the constructor: a 2 x 1 x 1 box gives 2.0.
        return getShapeParams().get("width") * getShapeParams().get("height") * getShapeParams().get("depth");
    }
}
