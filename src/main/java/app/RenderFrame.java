/*
 * Builds the main window around one Java 3D universe whose single locale holds the camera branch
 * and a lights branch, with the render canvas in the centre and a tree of the universe on the
 * left. main loads a grammar, runs it on standard input, builds the frame and passes the grammar's
 * root primitive, the frame and its canvas to SceneGraphEditor before showing the window.
 * addDataSet is how a branch graph is shown: it tags the branch, aims the camera at it, makes it
 * live in the locale and rebuilds the tree.
 */
package app;

import gui.j3d.SceneGraphTreePane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.PrintWriter;

import javax.swing.JFrame;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Locale;
import org.jogamp.java3d.VirtualUniverse;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3f;

import seldetro.SceneGraphEditor;
import seldetro.lang.Grammar;
import view.ViewBranchGroup;

/**
 * The main window: the rendered scene beside the tree of its universe.
 */
public class RenderFrame extends JFrame {
    private final Renderer renderer = new Renderer();
    private final VirtualUniverse universe = new VirtualUniverse();
    private final Locale locale = new Locale(universe);
    private final ViewBranchGroup camera = new ViewBranchGroup(renderer);
    private final SceneGraphTreePane treePane;

    public RenderFrame() {
        BranchGroup lights = new BranchGroup();
        // Without this bit Renderer.saveGroup stops at this group and lists none of its lights.
        lights.setCapability(Group.ALLOW_CHILDREN_READ);
        // A sphere of radius Double.MAX_VALUE, so both lights affect every shape wherever it lies.
        BoundingSphere everywhere = new BoundingSphere(new Point3d(), Double.MAX_VALUE);
        AmbientLight ambient = new AmbientLight(new Color3f(0.3f, 0.3f, 0.3f));
        ambient.setInfluencingBounds(everywhere);
        lights.addChild(ambient);
        DirectionalLight sun = new DirectionalLight(new Color3f(1, 1, 1), new Vector3f(-0.5f, -0.7f, -1));
        sun.setInfluencingBounds(everywhere);
        lights.addChild(sun);
        // Adding a branch to the locale makes it live, so its capabilities must already be set, as
        // the lights group's children-read bit is above.
        locale.addBranchGraph(camera);
        locale.addBranchGraph(lights);

        // Built after the camera and lights branches are added, so the first tree already contains
        // them.
        treePane = new SceneGraphTreePane(universe, 300, 600);
        renderer.setPreferredSize(new Dimension(800, 600));
        getContentPane().add(renderer, BorderLayout.CENTER);
        getContentPane().add(treePane, BorderLayout.WEST);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
    }

    /** Shows a branch graph: names it, labels it, puts the description in the title and the camera on it. */
    public void addDataSet(String name, String label, String description, BranchGroup data) {
        data.setName(name);
        data.setUserData(label);
        setTitle(description);
        // The camera is aimed using the branch's bounds while the branch is not yet live.
        camera.lookAt(data.getBounds());
        locale.addBranchGraph(data);
        // Rebuilds from the whole universe, so the new branch appears beside the camera and
        // lights.
        treePane.updateTree(universe);
    }

    /** Loads the grammar named by args[0], runs it on standard input and shows the shapes it made. */
    public static void main(String[] args) throws Exception {
        PrintWriter out = new PrintWriter(System.out, true);
        // args[0] is required: with no argument this throws ArrayIndexOutOfBoundsException before
        // any window exists.
        Grammar g = Grammar.load(args[0], out);
        g.run(System.in, out);
        RenderFrame frame = new RenderFrame();
        // The frame exists only after the grammar has finished running on all of standard input.
        SceneGraphEditor.createSceneGraph(g, g.getRootPrimitive(), frame, frame.renderer);
        frame.setVisible(true);
    }
}
