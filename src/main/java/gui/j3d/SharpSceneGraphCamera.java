package gui.j3d;

import org.jogamp.java3d.Node;

/** A tree node for the camera. */
public class SharpSceneGraphCamera extends SceneGraphTreeNode
{
    public SharpSceneGraphCamera(String label, Node node)
    {
        super(label, node);
    }
}
