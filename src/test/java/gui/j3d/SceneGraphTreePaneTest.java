/*
 * Builds small Java3D scene graphs and has SceneGraphTreePane turn them into Swing tree nodes
 * under a fixed root label. It then compares the labels, one node per line and indented one space
 * per level, across view types, label types, default settings and selection. The expected text
 * lists the children of the group passed to traverseTree, not that group itself. JUnit makes a new
 * instance per test, so the shared scene fields are rebuilt each time.
 */
package gui.j3d;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Locale;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.VirtualUniverse;
import org.junit.Test;

import datastructures.SelectedPatchBranchGroup;

public class SceneGraphTreePaneTest
{
    // scene: a TG "house" holding a shape, a light, a bare BG holding a BG "wing" holding a shape,
    // and a selected patch holding a group
    BranchGroup scene = new BranchGroup();
    TransformGroup house = new TransformGroup();
    BranchGroup bare = new BranchGroup();
    BranchGroup wing = new BranchGroup();
    SelectedPatchBranchGroup patch = new SelectedPatchBranchGroup(7);

    public SceneGraphTreePaneTest()
    {
        // Java3D enforces the children-read capability once a graph is live or compiled.
        for (Group g : new Group[] { scene, house, bare, wing, patch })
            g.setCapability(Group.ALLOW_CHILDREN_READ);
        house.setUserData("house");
        wing.setUserData("wing");
        house.addChild(new Shape3D());
        wing.addChild(new Shape3D());
        bare.addChild(wing);
        patch.addChild(new BranchGroup());
        scene.addChild(house);
        scene.addChild(new DirectionalLight());
        scene.addChild(bare);
        scene.addChild(patch);
    }

    /** the labels of the tree, depth first, children indented */
    static String labels(SceneGraphTreeNode node, String indent)
    {
        // Each level below the given node adds one space, so the root's children start with one
        // space.
        StringBuilder sb = new StringBuilder(indent + node + "\n");
        for (Enumeration<TreeNode> e = node.children(); e.hasMoreElements();)
            sb.append(labels((SceneGraphTreeNode) e.nextElement(), indent + " "));
        return sb.toString();
    }

    String tree(int viewType, int labelType)
    {
        SceneGraphTreePane pane = new SceneGraphTreePane(200, 300);
        pane.setViewType(viewType);
        pane.setLabelType(labelType);
        pane.traverseTree(pane.getRootNode(), scene);
        return labels(pane.getRootNode(), "");
    }

    @Test
    public void viewTypesAndLabelTypesShapeTheTree()
    {
        // With every node shown, house and wing show their user data and the other nodes show
        // their simple class name. The patch is the exception: its label is its full class name.
        assertEquals("Java3D SceneGraph Root\n house\n  Shape3D\n DirectionalLight\n BranchGroup\n  wing\n   Shape3D\n"
                + " datastructures.SelectedPatchBranchGroup\n  BranchGroup\n",
                tree(SceneGraphTreePane.VIEWTYPE_ALL, SceneGraphTreePane.LABELNODES_BYUSERDATA));
        // groups without a leaf child are left out, their children taken up, but a selected patch stays
        assertEquals("Java3D SceneGraph Root\n TransformGroup house\n BranchGroup wing\n datastructures.SelectedPatchBranchGroup\n",
                tree(SceneGraphTreePane.VIEWTYPE_LEAFANDPARENT, SceneGraphTreePane.LABELNODES_BYCLASS_AND_USERDATA));
        // Labelled by class alone, three entries remain at the top level, with no leaves and no
        // nesting.
        assertEquals("Java3D SceneGraph Root\n TransformGroup\n BranchGroup\n datastructures.SelectedPatchBranchGroup\n",
                tree(SceneGraphTreePane.VIEWTYPE_ALLUSERDATA, SceneGraphTreePane.LABELNODES_BYCLASS));
    }

    @Test
    public void defaultViewPutsEachGroupOnceUnderItsOwnNode()
    {
        // a TG holding a BG with a shape and a TG, beside a BG without a leaf holding a TG
        TransformGroup frame = new TransformGroup(), inner = new TransformGroup(), loose = new TransformGroup();
        BranchGroup top = new BranchGroup(), wall = new BranchGroup(), leafless = new BranchGroup();
        for (Group g : new Group[] { frame, inner, loose, top, wall, leafless })
            g.setCapability(Group.ALLOW_CHILDREN_READ);
        wall.addChild(new Shape3D());
        wall.addChild(inner);
        frame.addChild(wall);
        leafless.addChild(loose);
        top.addChild(frame);
        top.addChild(leafless);
        SceneGraphTreePane pane = new SceneGraphTreePane(200, 300);
        // With the defaults, frame nests wall and wall nests inner, while leafless is dropped and
        // loose moves up to the top level. Shapes are not listed, and group labels are the Class
        // toString.
        pane.traverseTree(pane.getRootNode(), top);
        String tg = "class org.jogamp.java3d.TransformGroup\n";
        assertEquals("Java3D SceneGraph Root\n " + tg + "  class org.jogamp.java3d.BranchGroup\n   " + tg + " " + tg,
                labels(pane.getRootNode(), ""));
    }

    @Test
    public void selectTreePaneNodeSelectsTheNodeOfAGroup()
    {
        SceneGraphTreePane pane = new SceneGraphTreePane(scene, 200, 300);
        pane.selectTreePaneNode(wing);
        SceneGraphTreeNode selected = (SceneGraphTreeNode) pane.getTree().getSelectionPath().getLastPathComponent();
        assertSame(wing, selected.getNode());
        ArrayList<String> path = new ArrayList<String>();
        for (Object o : pane.getTree().getSelectionPath().getPath())
            path.add(o.toString());
        // The selected path runs from the root through two labelled levels to wing's node.
        assertEquals("[Java3D SceneGraph Root, BranchGroup, class org.jogamp.java3d.BranchGroup]", path.toString());
    }

    @Test
    public void selectingANodeReportsItsPathAndTheNodesBelowIt()
    {
        VirtualUniverse universe = new VirtualUniverse();
        BranchGroup data = new BranchGroup();
        TransformGroup placed = new TransformGroup();
        // These capabilities must be set before addBranchGraph: attaching to a Locale makes the
        // branch live, and after that they can no longer be set.
        data.setCapability(Group.ALLOW_CHILDREN_READ);
        placed.setCapability(Group.ALLOW_CHILDREN_READ);
        placed.addChild(new Shape3D());
        data.addChild(placed);
        new Locale(universe).addBranchGraph(data);
        SceneGraphTreePane pane = new SceneGraphTreePane(universe, 200, 300);

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // selectTreePaneNode reports by printing, so standard output is captured; finally restores
        // it even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            pane.selectTreePaneNode(data);
        }
        finally
        {
            System.setOut(stdout);
        }
        // %n gives the platform line separator. The three lines give the selected path, the
        // selected node's class and the class of its child.
        assertEquals(String.format("selectedPath[0] = [Java3D SceneGraph Root, BranchGroup]%n"
                + "Path[0],element[1] = class org.jogamp.java3d.BranchGroup%n"
                + "Selected child in subgraph = class org.jogamp.java3d.TransformGroup%n"), printed.toString());
    }
}
