/*
 * Builds a face from vertices in the given order, linking one halfedge per vertex into a closed
 * ring and caching a plane through the first vertex with the normal of the first three.
 * computeIntersection meets a segment with that cached plane, then keeps the hit only if it lies
 * inside every edge. intersectEdgeAndPlane finds where one halfedge crosses a given plane. Both
 * report t, 0 at the start and 1 at the end.
 */
package seldetro.j3d.bool;

import datastructures.j3d.bsptree.Plane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

import seldetro.j3d.bool.twod.FaceIntersection;

/**
 * A convex polygonal face: a ring of halfedges, one ending at each vertex, in the given order.
 */
public class HE_ConvexPolygon extends HE_Face
{
    public HE_ConvexPolygon(List<HE_Vertex> vertices)
    {
        HE_Halfedge prev = null;
        for (HE_Vertex v : vertices)
        {
            HE_Halfedge he = new HE_Halfedge(v, this);
            // The first halfedge becomes the face's entry into the ring.
            if (prev == null)
                this.hedge = he;
            else
                prev.next = he;
            prev = he;
        }
        // Closes the ring; an empty vertex list leaves prev null and throws NullPointerException
        // here.
        prev.next = this.hedge;
        // The plane is cached, so computePlane must run again after a vertex moves or
        // intersections use the old plane.
        computePlane();
    }

    public void computePlane()
    {
        this.p = new Plane(new Vector3d(getVertices().get(0).getPosition()), new Vector3d(calc_face_normal()));
    }

    public List<HE_Vertex> getVertices()
    {
        List<HE_Vertex> vList = new ArrayList<HE_Vertex>();
        Iterator<HE_Vertex> it = getVertexIterator();
        while (it.hasNext())
            vList.add(it.next());
        return vList;
    }

    public Vector3f calc_face_normal()
    {
        List<HE_Vertex> v = getVertices();
        Vector3f a = new Vector3f(v.get(1).getPosition());
        a.sub(v.get(0).getPosition());
        Vector3f b = new Vector3f(v.get(2).getPosition());
        b.sub(v.get(0).getPosition());
        Vector3f n = new Vector3f();
        // Orientation follows vertex order: counterclockwise seen from +z gives +z, as (1,0,0) x
        // (1,1,0) = (0,0,1); collinear first vertices give a zero vector and a NaN normal.
        n.cross(a, b);
        n.normalize();
        return n;
    }

    public FaceIntersection[] computeIntersection(Vector3d startPosition, Vector3d endPosition)
    {
        double d0 = p.distance(startPosition);
        double d1 = p.distance(endPosition);
        // Equal distances mean the segment is parallel to the plane or has zero length, and they
        // would make the division below divide by zero.
        if (d0 == d1)
            return new FaceIntersection[0];
        // Interpolates the signed distances: d0 = -1 and d1 = 1 give t = 0.5; t outside [0, 1]
        // means the line meets the plane beyond the segment.
        double t = d0 / (d0 - d1);
        if (t < 0 || t > 1)
            return new FaceIntersection[0];
        Vector3d point = new Vector3d();
        point.interpolate(startPosition, endPosition, t);
        // Inside a convex polygon the point lies to the left of every edge, seen from the front.
        List<HE_Vertex> v = getVertices();
        for (int i = 0; i < v.size(); i++)
        {
            Vector3d a = new Vector3d(v.get(i).getPosition());
            Vector3d edge = new Vector3d(v.get((i + 1) % v.size()).getPosition());
            edge.sub(a);
            a.sub(point, a);
            Vector3d c = new Vector3d();
            c.cross(edge, a);
            // Negative means the point lies right of this edge relative to the normal, hence
            // outside; a point on an edge gives 0 and counts as inside.
            if (c.dot(p.normal) < 0)
                return new FaceIntersection[0];
        }
        return new FaceIntersection[] { new FaceIntersection(point, t, this) };
    }

    public EdgePlaneIntersection intersectEdgeAndPlane(HE_Halfedge edge, Plane plane, Vector3d planeDirection)
    {
        Vector3d start = new Vector3d(edge.getStartVertex().getPosition());
        Vector3d end = new Vector3d(edge.getEndVertex().getPosition());
        double d0 = plane.distance(start);
        double d1 = plane.distance(end);
        // Rejects edges with both ends strictly on one side; an end on the plane has distance 0
        // and is accepted, giving t of 0 or 1.
        if (d0 == d1 || (d0 > 0 && d1 > 0) || (d0 < 0 && d1 < 0))
            return null;
        double t = d0 / (d0 - d1);
        Vector3d point = new Vector3d();
        point.interpolate(start, end, t);
        return new EdgePlaneIntersection(point, t, edge);
    }
}
