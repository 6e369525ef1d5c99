/*
 * Stores a solid as parallel flat lists: three positions and three normals per triangle, and one
 * appearance per triangle. Triangle t therefore owns vertex entries 3t to 3t+2 and appearance
 * entry t. Triangles come in through addShape from indexed Java 3D geometry and can be moved with
 * transform. They pass through the boolean modeller in this package and leave through getShapes,
 * which regroups them into one Shape3D per appearance. The length of the appearance list is the
 * triangle count, which isEmpty relies on.
 */
package seldetro.j3d.j3dbool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.IndexedGeometryArray;
import org.jogamp.java3d.IndexedTriangleArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

import utils.Java3DUtils;

/**
 * A solid as a list of triangles, each with its three vertices, their normals and the appearance
 * of the shape it came from.
 */
public class Solid {
    /** Three entries a triangle. */
    protected List<Point3d> vertices = new ArrayList<Point3d>();
    /**
     * One normal per vertex entry, kept parallel to vertices.
     */
    protected List<Vector3d> normals = new ArrayList<Vector3d>();
    /** One entry a triangle. */
    protected List<Appearance> appearances = new ArrayList<Appearance>();

    public Solid() {
    }

    /** Takes over the triangles of another solid. */
    protected Solid(Solid other) {
        // The lists are shared, not copied, so later changes through either solid show in both.
        this.vertices = other.vertices;
        this.normals = other.normals;
        this.appearances = other.appearances;
    }

    /** Copies the triangles of an indexed triangle array. */
    public void addShape(IndexedGeometryArray geom, Appearance appearance) {
        boolean hasNormals = (geom.getVertexFormat() & GeometryArray.NORMALS) != 0;
        // Reads whole triangles only: with 7 indices, i takes 0 and 3, and index 6 is skipped.
        for (int i = 0; i + 2 < geom.getIndexCount(); i += 3) {
            for (int k = i; k < i + 3; k++) {
                Point3d p = new Point3d();
                geom.getCoordinate(geom.getCoordinateIndex(k), p);
                vertices.add(p);
                Vector3d n = new Vector3d();
                // Without normals in the vertex format, a zero normal is stored so the lists stay
                // parallel.
                if (hasNormals) {
                    org.jogamp.vecmath.Vector3f nf = new org.jogamp.vecmath.Vector3f();
                    geom.getNormal(geom.getNormalIndex(k), nf);
                    n.set(nf);
                }
                normals.add(n);
            }
            appearances.add(appearance);
        }
    }

    /** Moves the vertices and turns the normals. */
    public void transform(Transform3D t) {
        for (Point3d p : vertices) {
            t.transform(p);
        }
        for (Vector3d n : normals) {
            t.transform(n);
            // Normals are renormalized because a scale in the transform changes their length; a
            // zero normal is left alone to avoid dividing by zero.
            if (n.lengthSquared() > 0) {
                n.normalize();
            }
        }
    }

    public boolean isEmpty() {
        return appearances.isEmpty();
    }

    /** One shape per appearance, in the order the appearances first occur. */
    public List<Shape3D> getShapes() {
        // LinkedHashMap keeps appearances in first-seen order and accepts a null key, so triangles
        // with no appearance form a group of their own.
        Map<Appearance, List<Integer>> byAppearance = new LinkedHashMap<Appearance, List<Integer>>();
        for (int t = 0; t < appearances.size(); t++) {
            byAppearance.computeIfAbsent(appearances.get(t), a -> new ArrayList<Integer>()).add(t);
        }
        List<Shape3D> shapes = new ArrayList<Shape3D>();
        for (Map.Entry<Appearance, List<Integer>> e : byAppearance.entrySet()) {
            // Each triangle gets three vertices of its own, with indices equal to positions: 4
            // triangles give 12 coordinates and indices 0 to 11.
            int count = e.getValue().size() * 3;
            IndexedTriangleArray geom = new IndexedTriangleArray(count, GeometryArray.COORDINATES | GeometryArray.NORMALS, count);
            Java3DUtils.setStandardPermissions(geom);
            int v = 0;
            for (int t : e.getValue()) {
                for (int k = 0; k < 3; k++, v++) {
                    geom.setCoordinate(v, vertices.get(t * 3 + k));
                    // Normals are narrowed from double to float because the array takes Vector3f.
                    geom.setNormal(v, new org.jogamp.vecmath.Vector3f(normals.get(t * 3 + k)));
                    geom.setCoordinateIndex(v, v);
                    geom.setNormalIndex(v, v);
                }
            }
            Shape3D shape = new Shape3D(geom, e.getKey());
            Java3DUtils.setStandardPermissions(shape);
            shapes.add(shape);
        }
        return shapes;
    }
}
