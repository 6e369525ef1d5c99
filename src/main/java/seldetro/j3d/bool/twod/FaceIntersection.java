package seldetro.j3d.bool.twod;

import org.jogamp.vecmath.Vector3d;

import seldetro.j3d.bool.HE_Face;

/**
 * Where a segment crosses a face: the point, its parameter along the segment (0 at the start,
 * 1 at the end) and the face.
 */
public class FaceIntersection
{
    public final Vector3d point;
    public final double t;
    public final HE_Face face;

    public FaceIntersection(Vector3d point, double t, HE_Face face)
    {
        this.point = point;
        this.t = t;
        this.face = face;
    }
}
