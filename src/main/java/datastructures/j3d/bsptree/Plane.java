package datastructures.j3d.bsptree;

import org.jogamp.vecmath.Vector3d;

/**
 * A plane given by its unit normal and its offset: the points x with normal . x = offset.
 */
public class Plane
{
    public final Vector3d normal;
    public final double offset;

    public Plane(Vector3d point, Vector3d normal)
    {
        this.normal = new Vector3d(normal);
        this.normal.normalize();
        this.offset = this.normal.dot(point);
    }

    /** Signed distance of a point, positive on the side the normal points to. */
    public double distance(Vector3d point)
    {
        return normal.dot(point) - offset;
    }
}
