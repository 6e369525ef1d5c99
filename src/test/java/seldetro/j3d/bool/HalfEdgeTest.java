/*
 * Tests the half-edge convex polygon using a 2x2 square in the z = 0 plane, with corners a, b, c,
 * d rebuilt for each test method by JUnit. The checks cover the ring of halfedges and its
 * iterators, pairing of opposite halfedges, the normal and plane the vertex order gives,
 * segment-against-face intersection and edge-against-plane intersection. Several tests pair a
 * square edge with an edge of a second triangle that shares vertices b and c.
 */
package seldetro.j3d.bool;

import static org.junit.Assert.*;

import datastructures.j3d.bsptree.Plane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import seldetro.j3d.bool.twod.FaceIntersection;

import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;
import org.junit.Test;

public class HalfEdgeTest
{
    HE_Vertex a = new HE_Vertex(new Vector3f(0, 0, 0));
    HE_Vertex b = new HE_Vertex(new Vector3f(2, 0, 0));
    HE_Vertex c = new HE_Vertex(new Vector3f(2, 2, 0));
    HE_Vertex d = new HE_Vertex(new Vector3f(0, 2, 0));
    HE_ConvexPolygon square = new HE_ConvexPolygon(Arrays.asList(a, b, c, d));

    @Test
    public void ringHoldsOneHalfedgePerVertexInOrder()
    {
        List<HE_Halfedge> edges = new ArrayList<HE_Halfedge>(square.edges());
        assertEquals(4, square.valence());
        List<HE_Halfedge> iterated = new ArrayList<HE_Halfedge>();
        for (Iterator<HE_Halfedge> it = square.getEdgeIterator(); it.hasNext();)
            iterated.add(it.next());
        assertEquals(edges, iterated);
        List<HE_Vertex> ends = new ArrayList<HE_Vertex>();
        for (Iterator<HE_Vertex> it = square.getVertexIterator(); it.hasNext();)
            ends.add(it.next());
        assertEquals(Arrays.asList(a, b, c, d), ends);
        assertEquals(ends, square.getVertices());
        for (int i = 0; i < 4; i++)
        {
            // The ring wraps around: with four edges, the next of edge 3 is edge 0, so each edge's
            // next is the edge at (i + 1) % 4.
            assertSame(edges.get((i + 1) % 4), edges.get(i).getNext());
            assertSame(square, edges.get(i).getFace());
        }
    }

    @Test
    public void pairedHalfedgeHasDirectionLengthAndNoBoundary()
    {
        // The assertions below show that index 2 of the edge list starts at b and points at c.
        HE_Halfedge bc = new ArrayList<HE_Halfedge>(square.edges()).get(2);
        // With no opposite set yet, the edge counts as a boundary.
        assertTrue(bc.isBoundary());
        HE_ConvexPolygon other = new HE_ConvexPolygon(Arrays.asList(b, new HE_Vertex(new Vector3f(4, 0, 0)), c));
        // The triangle b, (4,0,0), c lists its first edge from c back to b, which is the reverse
        // of bc, as the direction check at the end shows.
        HE_Halfedge cb = new ArrayList<HE_Halfedge>(other.edges()).get(0);
        // Pairing is set on both halfedges by hand; only after that does bc stop reporting a
        // boundary.
        bc.setOpposite(cb);
        cb.setOpposite(bc);
        assertFalse(bc.isBoundary());
        assertSame(b, bc.getStartVertex());
        assertEquals(new Vector3d(0, 2, 0), bc.getDirection());
        assertEquals(2.0, bc.getLength(), 1e-9);
        assertEquals(new Vector3d(0, -2, 0), cb.getDirection());
    }

    @Test
    public void normalFollowsTheRightHandRuleAndPlanePassesThroughTheFace()
    {
        // The order a, b, c, d runs counterclockwise seen from +z, so by the right-hand rule the
        // normal is +z.
        assertEquals(new Vector3f(0, 0, 1), square.calc_face_normal());
        HE_ConvexPolygon clockwise = new HE_ConvexPolygon(Arrays.asList(
                new HE_Vertex(new Vector3f(0, 0, 3)), new HE_Vertex(new Vector3f(0, 1, 3)), new HE_Vertex(new Vector3f(1, 0, 3))));
        // (0,1,0) cross (1,-1,0) gives (0,0,-1): this vertex order is clockwise seen from +z.
        assertEquals(new Vector3f(0, 0, -1), clockwise.calc_face_normal());
        Plane p = clockwise.getPlane();
        // The plane is unbounded: (5,5,3) lies outside the triangle but still at distance 0.
        assertEquals(0.0, p.distance(new Vector3d(5, 5, 3)), 1e-9);
        // The distance is signed along the normal (0,0,-1): z = 5 is 2 units above z = 3, giving
        // -2.
        assertEquals(-2.0, p.distance(new Vector3d(0, 0, 5)), 1e-9);
    }

    @Test
    public void segmentAgainstFace()
    {
        // The segment runs from z = -1 to z = 3, so it meets z = 0 at t = (0 - (-1)) / (3 - (-1))
        // = 0.25.
        FaceIntersection[] hit = square.computeIntersection(new Vector3d(1.5, 0.5, -1), new Vector3d(1.5, 0.5, 3));
        assertEquals(1, hit.length);
        assertEquals(new Vector3d(1.5, 0.5, 0), hit[0].point);
        assertEquals(0.25, hit[0].t, 1e-9);
        assertSame(square, hit[0].face);
        // beside the polygon, in its plane's reach
        assertEquals(0, square.computeIntersection(new Vector3d(3, 1, -1), new Vector3d(3, 1, 1)).length);
        // stops short of the plane
        assertEquals(0, square.computeIntersection(new Vector3d(1, 1, -2), new Vector3d(1, 1, -1)).length);
        // parallel to the plane
        assertEquals(0, square.computeIntersection(new Vector3d(-1, 1, 1), new Vector3d(3, 1, 1)).length);
    }

    @Test
    public void edgeAgainstPlane()
    {
        HE_Halfedge bc = new ArrayList<HE_Halfedge>(square.edges()).get(2);
        HE_ConvexPolygon other = new HE_ConvexPolygon(Arrays.asList(b, new HE_Vertex(new Vector3f(4, 0, 0)), c));
        bc.setOpposite(new ArrayList<HE_Halfedge>(other.edges()).get(0));
        // The plane y = 0.5 has normal +y; bc climbs from y = 0 to y = 2, so it crosses at t = 0.5
        // / 2 = 0.25, at point (2, 0.5, 0).
        Plane y = new Plane(new Vector3d(0, 0.5, 0), new Vector3d(0, 1, 0));
        EdgePlaneIntersection x = square.intersectEdgeAndPlane(bc, y, y.normal);
        assertEquals(new Vector3d(2, 0.5, 0), x.point);
        assertEquals(0.25, x.t, 1e-9);
        assertSame(bc, x.edge);
        Plane far = new Plane(new Vector3d(0, 3, 0), new Vector3d(0, 1, 0));
        // At y = 3 the plane lies past bc's end at y = 2, so no intersection is returned.
        assertNull(square.intersectEdgeAndPlane(bc, far, far.normal));
    }
}
