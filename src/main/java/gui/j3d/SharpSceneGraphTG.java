package gui.j3d;

import org.jogamp.java3d.Node;

/** A tree node for a transform group. */
public class SharpSceneGraphTG extends SceneGraphTreeNode
{
    public SharpSceneGraphTG(String label, Node node)
    {
        super(label, node);
    }
}
