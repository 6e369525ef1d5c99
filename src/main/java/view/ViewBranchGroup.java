package view;

import org.jogamp.java3d.Bounds;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.PhysicalBody;
import org.jogamp.java3d.PhysicalEnvironment;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.View;
import org.jogamp.java3d.ViewPlatform;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * The camera branch of a universe: a transform group holding the view platform, and the view
 * that renders it to a canvas.
 */
public class ViewBranchGroup extends BranchGroup {
    private final TransformGroup cameraTG = new TransformGroup();
    private final View view = new View();

    public ViewBranchGroup(Canvas3D canvas) {
        cameraTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        ViewPlatform platform = new ViewPlatform();
        cameraTG.addChild(platform);
        addChild(cameraTG);
        view.setPhysicalBody(new PhysicalBody());
        view.setPhysicalEnvironment(new PhysicalEnvironment());
        view.attachViewPlatform(platform);
        view.addCanvas3D(canvas);
    }

    /** Places the camera on the +z side of the bounds, looking at their centre, so that all of them are in view. */
    public void lookAt(Bounds bounds) {
        BoundingSphere sphere = new BoundingSphere(bounds);
        Point3d center = new Point3d();
        sphere.getCenter(center);
        double radius = Math.max(sphere.getRadius(), 1e-3);
        double distance = 1.2 * radius / Math.tan(view.getFieldOfView() / 2);
        Point3d eye = new Point3d(center.x, center.y, center.z + distance);
        Transform3D t = new Transform3D();
        t.lookAt(eye, center, new Vector3d(0, 1, 0));
        t.invert();
        cameraTG.setTransform(t);
        view.setFrontClipDistance(distance / 100);
        view.setBackClipDistance(distance + 2 * radius);
    }
}
