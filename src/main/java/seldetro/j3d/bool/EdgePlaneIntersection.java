package seldetro.j3d.bool;

import org.jogamp.vecmath.Vector3d;

/**
 * Where a halfedge crosses a plane: the point, its parameter along the edge (0 at the start
 * vertex, 1 at the end vertex) and the edge.
 */
public class EdgePlaneIntersection
{
    public final Vector3d point;
    public final double t;
    public final HE_Halfedge edge;

    public EdgePlaneIntersection(Vector3d point, double t, HE_Halfedge edge)
    {
        this.point = point;
        this.t = t;
        this.edge = edge;
    }
}
