package gui.j3d;

import org.jogamp.java3d.Node;

/** A tree node for a branch group or another node. */
public class SharpSceneGraphBG extends SceneGraphTreeNode
{
    public SharpSceneGraphBG(String label, Node node)
    {
        super(label, node);
    }
}
