package gui.j3d;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jogamp.java3d.Node;

/**
 * A node of the scene-graph tree: a label and the Java 3D node it stands for, which is also its
 * user object.
 */
public class SceneGraphTreeNode extends DefaultMutableTreeNode
{
    private final String label;
    private Node node;

    public SceneGraphTreeNode(String label, Node node)
    {
        this.label = label;
        this.node = node;
        setUserObject(node);
    }

    public Node getNode()
    {
        return node;
    }

    public void setNode(Node node)
    {
        this.node = node;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
