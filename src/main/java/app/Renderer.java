package app;

import java.awt.GraphicsEnvironment;
import java.util.Iterator;
import java.util.Vector;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GraphicsConfigTemplate3D;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;

/**
 * The canvas the scene is rendered to.
 */
public class Renderer extends Canvas3D {

    public Renderer() {
        super(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getBestConfiguration(new GraphicsConfigTemplate3D()));
    }

    /** Every node below the group, depth first; a group that does not allow its children to be read adds none. */
    public static Vector saveGroup(BranchGroup group) {
        Vector nodes = new Vector();
        addChildren(group, nodes);
        return nodes;
    }

    private static void addChildren(Group group, Vector nodes) {
        if (!group.getCapability(Group.ALLOW_CHILDREN_READ)) {
            return;
        }
        Iterator<Node> children = group.getAllChildren();
        while (children.hasNext()) {
            Node child = children.next();
            nodes.add(child);
            if (child instanceof Group) {
                addChildren((Group) child, nodes);
            }
        }
    }
}
