/*
 * Loads shape grammars from temporary files and runs them with the root parameter read from a
 * stream. It checks SceneGraphEditor on the resulting PrimitiveGroup tree: flattening with
 * statistics, trimming hidden nodes, merging with baked transforms, copying the hierarchy,
 * descriptor listings and main. SCENE gives a root S with a at depth 1, the call p holding b at
 * depth 2, and the hidden h.
 */
package seldetro;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import seldetro.j3d.Primitive;
import seldetro.lang.Grammar;
import seldetro.shapes.PrimitiveGroup;
import seldetro.shapes.ShapeDescriptor;
import utils.Java3DGeometryUtils;

public class SceneGraphEditorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // root S(n) holds box a, a call of Part holding box b, and a hidden union
    static final String SCENE = "grammar S;\nmethod S(n)\n{\n"
            + "  Shape a = box(1, 1, 1);\n  translate(a, n, 0, 0);\n"
            + "  Shape p = Part(2);\n  translate(p, 0, 5, 0);\n"
            + "  Shape h = geometricBoolean(a, a, \"+\", \"hide\");\n}\n"
            + "method Part(k)\n{\n  Shape b = box(k, 1, 1);\n  translate(b, 0, 0, 1);\n}\n";

    File grammarFile(String source) throws Exception
    {
        File file = folder.newFile();
        Files.write(file.toPath(), source.getBytes());
        return file;
    }

    PrimitiveGroup run(String source) throws Exception
    {
        Grammar g = Grammar.load(grammarFile(source).getPath(), new PrintWriter(new StringWriter()));
        // The input "3" binds n = 3, which places a at x = 3.
        g.run(new ByteArrayInputStream("3".getBytes()), new PrintWriter(new StringWriter()));
        return g.getRootPrimitive();
    }

    static Vector3d translation(TransformGroup tg)
    {
        Transform3D t = new Transform3D();
        tg.getTransform(t);
        Vector3d v = new Vector3d();
        t.get(v);
        return v;
    }

    @Test
    public void flattenPutsEachLeafUnderOneTransformAndCountsIt() throws Exception
    {
        PrimitiveGroup root = run(SCENE);
        BranchGroup bg = new BranchGroup();
        SceneGraphEditor.SceneGraphStatistics stats = SceneGraphEditor.flattenSceneGraph(bg, root, new Transform3D());
        assertEquals(3, bg.numChildren());
        assertEquals(new Vector3d(3, 0, 0), translation((TransformGroup) bg.getChild(0)));
        // b's translation composes p's (0,5,0) with its own (0,0,1), so flattening multiplies
        // transforms along the path.
        assertEquals(new Vector3d(0, 5, 1), translation((TransformGroup) bg.getChild(1)));
        assertEquals("b", bg.getChild(1).getName());
        assertEquals(2, stats.numShape3Ds);
        // Each box adds 12 triangles (36 indices / 3) and 24 vertices.
        assertEquals(24, stats.numPolygons);
        assertEquals(48, stats.numVertices);
        assertEquals(24, stats.sNumPolygons);
        assertEquals(48, stats.sNumVertices);
    }

    @Test
    public void trimRemovesInvisibleSubtrees() throws Exception
    {
        PrimitiveGroup root = run(SCENE);
        assertEquals(3, root.numChildren());
        // h was created with "hide", so trimming drops it and keeps a and p in their order.
        SceneGraphEditor.trimSceneGraph(root);
        assertEquals(2, root.numChildren());
        assertEquals("p", root.getChild(1).getName());
    }

    @Test
    public void mergeByNameAndByAppearanceBakesTransforms() throws Exception
    {
        PrimitiveGroup byName = run("grammar M;\nmethod M()\n{\n  Shape x = Part();\n  Shape y = Part();\n  translate(y, 10, 0, 0);\n}\n"
                + "method Part()\n{\n  Shape b = box(1, 1, 1);\n  rotate(b, 0, 90, 0);\n  scale(b, 2);\n}\n");
        BranchGroup bg = new BranchGroup();
        // Merging by name: both boxes are named b, so one Shape3D holds 2 x 24 = 48 vertices.
        new SceneGraphEditor().mergeSceneGraph(bg, byName, new Transform3D(), false);
        assertEquals(1, bg.numChildren());
        Shape3D merged = (Shape3D) ((TransformGroup) bg.getChild(0)).getChild(0);
        GeometryArray geom = (GeometryArray) merged.getGeometry();
        assertEquals(48, geom.getVertexCount());
        float[] coords = Java3DGeometryUtils.getFloatData("coordinates", geom);
        float maxX = -1e9f;
        for (int i = 0; i < coords.length; i += 3)
            maxX = Math.max(maxX, coords[i]);
        // The scaled cube spans -1 to 1 and keeps that x extent when turned about y, so the moved
        // copy reaches 10 + 1 = 11; coordinates are stored in world space.
        assertEquals(11, maxX, 1e-5);
        // the +x face turned by 90 degrees about y faces -z, still of unit length
        float[] normals = Java3DGeometryUtils.getFloatData("normals", geom);
        // Faces run -x then +x with four vertices each, so vertex 4, at float offset 12, is the
        // first +x vertex of the first box.
        int firstOfPlusX = 4 * 3;
        Vector3f n = new Vector3f(normals[firstOfPlusX], normals[firstOfPlusX + 1], normals[firstOfPlusX + 2]);
        assertEquals(0, n.x, 1e-6);
        assertEquals(0, n.y, 1e-6);
        // Turning (1,0,0) by 90 degrees about y gives (0,0,-1).
        assertEquals(-1, n.z, 1e-6);

        BranchGroup byColour = new BranchGroup();
        new SceneGraphEditor().mergeSceneGraph(byColour, run(SCENE), new Transform3D(), true);
        // Merging by appearance: every shape in SCENE shares the default material, which yields
        // one child.
        assertEquals(1, byColour.numChildren());
    }

    @Test
    public void addShapeKeepsTheHierarchy() throws Exception
    {
        PrimitiveGroup root = run(SCENE);
        BranchGroup bg = new BranchGroup();
        new SceneGraphEditor().addShape(bg, root);
        // addShape mirrors each PrimitiveGroup as a TransformGroup whose children sit under a
        // BranchGroup.
        TransformGroup rootTG = (TransformGroup) bg.getChild(0);
        BranchGroup children = (BranchGroup) rootTG.getChild(0);
        // the hidden union is left out
        assertEquals(2, children.numChildren());
        assertEquals(new Vector3d(3, 0, 0), translation((TransformGroup) children.getChild(0)));
        assertTrue(((TransformGroup) children.getChild(0)).getChild(0) instanceof Primitive);
        TransformGroup part = (TransformGroup) children.getChild(1);
        // Unlike flattening, transforms stay local: p keeps (0,5,0) and b keeps (0,0,1).
        assertEquals(new Vector3d(0, 5, 0), translation(part));
        TransformGroup b = (TransformGroup) ((BranchGroup) part.getChild(0)).getChild(0);
        assertEquals(new Vector3d(0, 0, 1), translation(b));
        assertTrue(b.getChild(0) instanceof Primitive);
    }

    @Test
    public void shapeDescriptorsAtEachCutoffAndLeaves() throws Exception
    {
        PrimitiveGroup root = run(SCENE);
        ArrayList<String> leaves = new ArrayList<String>();
        for (ShapeDescriptor d : SceneGraphEditor.getShapeDescriptors(root))
            leaves.add(d.path + "@" + d.level + d.params);
        // Each level is the depth below S, and b's width is k = 2.
        assertEquals("[S/a@1{width=1.0, height=1.0, depth=1.0}, S/p/b@2{width=2.0, height=1.0, depth=1.0}, S/h@1{}]", leaves.toString());

        // At cutoff 1, p stands in for its child b and carries the call's parameter k.
        ArrayList<ShapeDescriptor> level1 = SceneGraphEditor.getShapeDescriptors(root, 1);
        assertEquals(3, level1.size());
        ShapeDescriptor p = level1.get(1);
        assertEquals("S/p", p.path);
        assertEquals("PrimitiveGroup", p.type);
        assertEquals("{k=2.0}", p.params.toString());
        // h is a method group too: a boolean result
        assertEquals("S/h", level1.get(2).path);

        ArrayList<String> all = new ArrayList<String>();
        for (ShapeDescriptor d : SceneGraphEditor.getShapeDescriptors(root, true))
            all.add(d.path);
        assertEquals("[S, S/a, S/p, S/p/b, S/h, S/h]", all.toString());
        assertEquals("{n=3.0}", SceneGraphEditor.getShapeDescriptors(root, true).get(0).params.toString());

        StringWriter out = new StringWriter();
        SceneGraphEditor.printLeaves(root, new PrintWriter(out));
        // split yields one piece more than there are "{\n" separators, so three means three
        // entries.
        assertEquals(3, out.toString().split("\\{\n").length - 1);
        assertTrue(out.toString().contains("3.0"));
    }

    @Test
    public void mainRunsTheGrammarOnStandardInput() throws Exception
    {
        File file = grammarFile(SCENE);
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            // main reads n, here 4, from standard input; finally restores both streams.
            System.setIn(new ByteArrayInputStream("4".getBytes()));
            System.setOut(new PrintStream(bytes, true));
            SceneGraphEditor.main(new String[] { file.getPath() });
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
        }
        String printed = bytes.toString();
        assertTrue(printed, printed.contains("label=p, type=PrimitiveGroup, path=S/p, level=1, params={k=2.0}"));
        assertTrue(printed, printed.contains("label=a, type=BoxGroup, path=S/a, level=1"));
    }
}
