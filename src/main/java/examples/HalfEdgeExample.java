/*
 * Builds two convex quads sharing the edge from (1,0,0) to (1,1,0) and links their halfedges on
 * that edge as opposites. It prints each face's valence, vertices and normal, and the shared
 * edge's direction, length and boundary flag. It then shoots a segment along z through the left
 * face and cuts the shared halfedge and its twin with the plane y = 0.5, printing each point and
 * parameter.
 */
package examples;

import datastructures.j3d.bsptree.Plane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

import seldetro.j3d.bool.EdgePlaneIntersection;
import seldetro.j3d.bool.HE_ConvexPolygon;
import seldetro.j3d.bool.HE_Face;
import seldetro.j3d.bool.HE_Halfedge;
import seldetro.j3d.bool.HE_Vertex;
import seldetro.j3d.bool.twod.FaceIntersection;

/**
 * Two unit squares side by side in the plane z = 0, sharing the edge x = 1.
 */
public class HalfEdgeExample
{
    public static void main(String[] args)
    {
        HE_Vertex a = new HE_Vertex(new Vector3f(0, 0, 0));
        HE_Vertex b = new HE_Vertex(new Vector3f(1, 0, 0));
        HE_Vertex c = new HE_Vertex(new Vector3f(1, 1, 0));
        HE_Vertex d = new HE_Vertex(new Vector3f(0, 1, 0));
        HE_Vertex e = new HE_Vertex(new Vector3f(2, 0, 0));
        HE_Vertex f = new HE_Vertex(new Vector3f(2, 1, 0));
        HE_ConvexPolygon left = new HE_ConvexPolygon(Arrays.asList(a, b, c, d));
        HE_ConvexPolygon right = new HE_ConvexPolygon(Arrays.asList(b, e, f, c));
        // left's halfedge b->c ends at c; right's halfedge c->b ends at b
        HE_Halfedge shared = new ArrayList<HE_Halfedge>(left.edges()).get(2);
        HE_Halfedge twin = new ArrayList<HE_Halfedge>(right.edges()).get(0);
        // Linked both ways so each halfedge of the shared edge reaches the other.
        shared.setOpposite(twin);
        twin.setOpposite(shared);

        for (HE_Face face : new HE_Face[] { left, right })
        {
            List<Vector3f> positions = new ArrayList<Vector3f>();
            for (HE_Vertex v : face.getVertices())
                positions.add(v.getPosition());
            System.out.println("face: valence " + face.valence() + ", vertices " + positions + ", normal " + face.calc_face_normal());
        }
        System.out.println("shared edge: direction " + shared.getDirection() + ", length " + shared.getLength() + ", boundary " + shared.isBoundary());

        // The left face's plane is z = 0 with normal (0,0,1), so the distances are -1 and 1, t =
        // 0.5 and the hit is (0.5, 0.25, 0), inside the square.
        FaceIntersection[] hits = left.computeIntersection(new Vector3d(0.5, 0.25, -1), new Vector3d(0.5, 0.25, 1));
        for (FaceIntersection hit : hits)
            System.out.println("segment (0.5,0.25,-1)-(0.5,0.25,1) crosses the left face at " + hit.point + ", t = " + hit.t);

        Plane plane = new Plane(new Vector3d(0, 0.5, 0), new Vector3d(0, 1, 0));
        for (HE_Halfedge edge : new HE_Halfedge[] { shared, twin })
        {
            // For b to c the plane distances are -0.5 and 0.5, so t = 0.5 and the point is (1,
            // 0.5, 0); the twin runs from c to b, with distances 0.5 and -0.5, and also gets t =
            // 0.5.
            EdgePlaneIntersection x = edge.getFace().intersectEdgeAndPlane(edge, plane, plane.normal);
            System.out.println("edge " + edge.getStartVertex().getPosition() + "->" + edge.getEndVertex().getPosition() + " crosses the plane y = 0.5 at " + x.point + ", t = " + x.t);
        }
    }
}
