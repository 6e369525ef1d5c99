/*
 * Converts two triangle-list solids to jcsg CSG objects, lets jcsg compute the boolean, and
 * converts the resulting polygons back into a triangle-list Solid. Each triangle's appearance
 * travels through jcsg in the polygon's property storage under one key, so split pieces keep the
 * appearance of the triangle they came from. Both conversions to CSG happen once in the
 * constructor. Each get method then runs one operation on the same two CSGs and builds a fresh
 * Solid.
 */
package seldetro.j3d.j3dbool;

import eu.mihosoft.jcsg.CSG;
import eu.mihosoft.jcsg.Polygon;
import eu.mihosoft.jcsg.PropertyStorage;
import eu.mihosoft.jcsg.Vertex;
import eu.mihosoft.vvecmath.Vector3d;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.vecmath.Point3d;

/**
 * Union, difference and intersection of two solids, computed by jcsg. Each polygon carries the
 * appearance of the shape it came from through the split.
 */
public class BooleanModeller {
    /**
     * Key under which a triangle's Appearance sits in a polygon's PropertyStorage; toCSG writes it
     * and toSolid reads it back.
     */
    private static final String APPEARANCE = "appearance";

    private final CSG csgA;
    private final CSG csgB;
    private final Appearance firstAppearance;
    private final boolean inheritAppearance;

    public BooleanModeller(Solid a, Solid b, boolean inheritAppearance) {
        this.csgA = toCSG(a);
        this.csgB = toCSG(b);
        // Used for every output triangle when inheritAppearance is false; null when a has no
        // triangles.
        this.firstAppearance = a.appearances.isEmpty() ? null : a.appearances.get(0);
        this.inheritAppearance = inheritAppearance;
    }

    public Solid getUnion() {
        return toSolid(csgA.union(csgB));
    }

    public Solid getDifference() {
        return toSolid(csgA.difference(csgB));
    }

    public Solid getIntersection() {
        return toSolid(csgA.intersect(csgB));
    }

    private static CSG toCSG(Solid s) {
        List<Polygon> polygons = new ArrayList<Polygon>();
        // The appearance list gives the triangle count; triangle t uses vertex and normal entries
        // 3t to 3t+2, so for t = 2 these are entries 6, 7 and 8.
        for (int t = 0; t < s.appearances.size(); t++) {
            List<Vertex> vertices = new ArrayList<Vertex>();
            for (int k = 0; k < 3; k++) {
                Point3d p = s.vertices.get(t * 3 + k);
                org.jogamp.vecmath.Vector3d n = s.normals.get(t * 3 + k);
                vertices.add(new Vertex(Vector3d.xyz(p.x, p.y, p.z), Vector3d.xyz(n.x, n.y, n.z)));
            }
            PropertyStorage storage = new PropertyStorage();
            // A null appearance is left unset, so toSolid reads it back as null.
            if (s.appearances.get(t) != null) {
                storage.set(APPEARANCE, s.appearances.get(t));
            }
            Polygon polygon = new Polygon(vertices, storage);
            // degenerate triangles have no plane to split by
            if (polygon.isValid() && !Double.isNaN(polygon.getPlane().getNormal().x())) {
                polygons.add(polygon);
            }
        }
        return CSG.fromPolygons(polygons);
    }

    private Solid toSolid(CSG csg) {
        Solid result = new Solid();
        for (Polygon polygon : csg.getPolygons()) {
            // A polygon with no stored appearance yields null here.
            Appearance appearance = inheritAppearance
                    ? polygon.getStorage().<Appearance>getValue(APPEARANCE).orElse(null)
                    : firstAppearance;
            // convex polygons are split into a fan of triangles
            for (int i = 1; i + 1 < polygon.vertices.size(); i++) {
                // Fan triangulation: a polygon with n vertices gives n - 2 triangles. For example,
                // a pentagon v0..v4 gives (v0,v1,v2), (v0,v2,v3) and (v0,v3,v4).
                for (Vertex v : new Vertex[] {polygon.vertices.get(0), polygon.vertices.get(i), polygon.vertices.get(i + 1)}) {
                    result.vertices.add(new Point3d(v.pos.x(), v.pos.y(), v.pos.z()));
                    result.normals.add(new org.jogamp.vecmath.Vector3d(v.normal.x(), v.normal.y(), v.normal.z()));
                }
                // One appearance per triangle keeps the appearance list at a third of the vertex
                // list, as Solid requires.
                result.appearances.add(appearance);
            }
        }
        return result;
    }
}
