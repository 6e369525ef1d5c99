/*
 * Tests the grammar interpreter end to end. Each test writes source text to a temporary file,
 * loads it with `Grammar.load`, and runs it with whitespace-separated input numbers that fill the
 * main method's parameters. It then inspects the resulting `PrimitiveGroup` tree: names, depths,
 * paths, parameters and transforms. Other checks cover the world-space bounding boxes of
 * `geometricBoolean` results for union, difference and intersection, and the visibility and
 * appearance that the show, inherit and hide modes give. Loading and running both write to one
 * shared log, which a test reads. Runtime errors are expected to carry the source line they arise
 * on.
 */
package seldetro.lang;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import seldetro.shapes.BoxGroup;
import seldetro.shapes.PrimitiveGroup;

public class GrammarTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects the output of both load and run; one test searches it for the interpreter's report
     * on operand sizes.
     */
    StringWriter log = new StringWriter();

    /**
     * Both writers are created with autoflush, so `log` holds the messages as soon as they are
     * printed; the input string supplies the main method's numeric arguments.
     */
    Grammar run(String source, String input) throws Exception
    {
        File file = folder.newFile();
        Files.write(file.toPath(), source.getBytes());
        Grammar g = Grammar.load(file.getPath(), new PrintWriter(log, true));
        g.run(new ByteArrayInputStream(input.getBytes()), new PrintWriter(log, true));
        return g;
    }

    /**
     * Looks only at direct children that are `PrimitiveGroup`s; if several share the name, the
     * last one wins, and none gives null.
     */
    static PrimitiveGroup child(PrimitiveGroup parent, String name)
    {
        PrimitiveGroup found = null;
        for (int i = 0; i < parent.numChildren(); i++)
        {
            Node n = parent.getChild(i);
            if (n instanceof PrimitiveGroup && name.equals(n.getName()))
                found = (PrimitiveGroup) n;
        }
        return found;
    }

    /** min and max corner of the world coordinates of every shape below the group */
    static Point3d[] bounds(PrimitiveGroup group)
    {
        // The corners start at ±1e9 and shrink or grow to fit each vertex; a group with no
        // vertices leaves min above max, so any bounds check on it fails.
        Point3d min = new Point3d(1e9, 1e9, 1e9), max = new Point3d(-1e9, -1e9, -1e9);
        for (Shape3D shape : group.getPrimitive().getShapes())
        {
            Transform3D t = new Transform3D();
            // The local-to-world transform carries the translations, rotations and scales of the
            // enclosing groups, so the bounds are in scene coordinates rather than the box's own.
            shape.getLocalToVworld(t);
            GeometryArray geom = (GeometryArray) shape.getGeometry();
            for (int i = 0; i < geom.getVertexCount(); i++)
            {
                Point3d p = new Point3d();
                geom.getCoordinate(i, p);
                t.transform(p);
                min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
                max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
            }
        }
        return new Point3d[] { min, max };
    }

    /**
     * Expected values come as min x, y, z then max x, y, z; the failure message prints the actual
     * six numbers.
     */
    static void assertBounds(PrimitiveGroup group, double... expected)
    {
        Point3d[] b = bounds(group);
        double[] actual = { b[0].x, b[0].y, b[0].z, b[1].x, b[1].y, b[1].z };
        for (int i = 0; i < 6; i++)
            assertEquals(Arrays.toString(actual), expected[i], actual[i], 1e-6);
    }

    @Test
    public void grammarBuildsItsGroupsTransformsAndParameters() throws Exception
    {
        AttributesProvider provider = new AttributesProvider();
        File file = folder.newFile();
        // The input "4 3" gives w = 4 and h = 3; Roof is called with w + 1 = 5, and its tile is a
        // box of that width.
        Files.write(file.toPath(), ("grammar House; // a comment\n"
                + "method House(w, h)\n{\n"
                + "  half = -(w - 2) / 2 * 3 + h;\n"
                + "  Shape base = box(w, h, half);\n"
                + "  Shape top = Roof(w + 1);\n"
                + "  translate(top, 0, h, 0);\n"
                + "  rotate(base, 0, 90, 0);\n"
                + "  scale(base, 2);\n"
                + "}\n"
                + "method Roof(width)\n{\n  Shape tile = box(width, 1, 1);\n  translate(tile, 1, 0, 0);\n}\n").getBytes());
        Grammar g = Grammar.load(file.getPath(), new PrintWriter(log, true));
        g.setAttributesProvider(provider);
        g.run(new ByteArrayInputStream("4 3".getBytes()), new PrintWriter(log, true));

        assertEquals("House", g.getName());
        PrimitiveGroup root = g.getRootPrimitive();
        assertEquals("House", root.getName());
        assertTrue(root.isMethod());
        assertEquals(0, root.getDepth());
        PrimitiveGroup base = child(root, "base");
        assertTrue(base instanceof BoxGroup);
        assertFalse(base.isMethod());
        // A depth of 0 makes the volume 0.
        assertEquals(4 * 3 * 0.0, base.getVolume(), 1e-9); // half = -(4-2)/2*3+3 = 0
        PrimitiveGroup top = child(root, "top");
        assertTrue(top.isMethod());
        assertEquals(5.0, top.getShapeParams().get("width"), 0);
        PrimitiveGroup tile = child(top, "tile");
        // The depths run House 0, top 1, tile 2, and the path joins the names with slashes.
        assertEquals(2, tile.getDepth());
        assertEquals("House/top/tile", tile.getPath());
        assertEquals(5.0, tile.getShapeParams().get("width"), 0);

        Transform3D t = new Transform3D();
        tile.getLocalToVworld(t);
        Vector3d v = new Vector3d();
        t.get(v);
        // The expected value holds top's shift by h = 3 along y, but not tile's own shift of 1
        // along x.
        assertEquals(new Vector3d(0, 3, 0), v);
        // rotate then scale, each applied after what the group has: (1,0,0) -> (0,0,-1) -> (0,0,-2)
        base.getTransform(t);
        Point3d p = new Point3d(1, 0, 0);
        t.transform(p);
        assertTrue(p.toString(), p.epsilonEquals(new Point3d(0, 0, -2), 1e-9));

        // Flattened keys are named group.parameter in creation order; the root's own parameters w
        // and h are not among them, while the method group top contributes its width.
        assertEquals(new ArrayList<String>(Arrays.asList("base.width", "base.height", "base.depth", "top.width", "tile.width", "tile.height", "tile.depth")),
                new ArrayList<String>(provider.getFlattenedParams().keySet()));
    }

    /**
     * a spans [-1,1] on every axis; b, declared without `Shape`, spans [0,2] along x. The method
     * body is left open so each test can append statements and the closing brace.
     */
    static final String TWO_BOXES = "grammar Ops;\nmethod Ops()\n{\n  Shape a = box(2, 2, 2);\n  b = box(2, 2, 2);\n  translate(b, 1, 0, 0);\n";

    @Test
    public void unionDifferenceAndIntersectionOfOverlappingBoxes() throws Exception
    {
        PrimitiveGroup root = run(TWO_BOXES
                + "  Shape u = geometricBoolean(a, b, \"+\", \"show\");\n"
                + "  Shape d = geometricBoolean(a, b, \"-\", \"show\");\n"
                + "  Shape i = geometricBoolean(a, b, \"&&\", \"show\");\n}\n", "").getRootPrimitive();
        // Union covers x from -1 to 2, difference a - b keeps x from -1 to 0, and intersection
        // keeps the overlap from 0 to 1; y and z stay at [-1,1].
        assertBounds(child(root, "u"), -1, -1, -1, 2, 1, 1);
        assertBounds(child(root, "d"), -1, -1, -1, 0, 1, 1);
        assertBounds(child(root, "i"), 0, -1, -1, 1, 1, 1);
        assertBounds(child(root, "a"), -1, -1, -1, 1, 1, 1);
        // A boolean result becomes a method group, not a terminal shape.
        assertTrue(child(root, "u").isMethod());
    }

    @Test
    public void modesSetVisibilityAndAppearance() throws Exception
    {
        PrimitiveGroup root = run(TWO_BOXES
                + "  Shape s = geometricBoolean(a, b, \"+\", \"show\");\n"
                + "  Shape i = geometricBoolean(a, b, \"+\", \"inherit\");\n"
                + "  Shape h = geometricBoolean(a, b, \"+\", \"hide\");\n}\n", "").getRootPrimitive();
        PrimitiveGroup show = child(root, "s"), inherit = child(root, "i"), hide = child(root, "h");
        assertTrue(show.isVisible());
        assertTrue(inherit.isVisible());
        assertFalse(hide.isVisible());
        Shape3D[] shown = show.getPrimitive().getShapes();
        // In show mode the result is one shape that uses a's appearance.
        assertEquals(1, shown.length);
        assertSame(child(root, "a").getAppearance(), shown[0].getAppearance());
        // each triangle keeps the appearance of the box it came from
        assertEquals(2, inherit.getPrimitive().getShapes().length);
    }

    /**
     * Row holds two 1x2x1 boxes: l spans x [-2.5,-1.5] and r spans x [1.5,2.5], with y [-1,1] and
     * z [-0.5,0.5]. It is appended after the main method without its own grammar header.
     */
    static final String ROW = "method Row()\n{\n  Shape l = box(1, 2, 1);\n  translate(l, -2, 0, 0);\n  Shape r = box(1, 2, 1);\n  translate(r, 2, 0, 0);\n}\n";

    @Test
    public void methodGroupOperandIsProcessedTerminalByTerminal() throws Exception
    {
        // cut spans y [0.5,1.5] over a 10x10 footprint, so subtracting it trims each part of row
        // down to y at most 0.5.
        Grammar g = run("grammar T;\nmethod T()\n{\n  Shape row = Row();\n  cut = box(10, 1, 10);\n  translate(cut, 0, 1, 0);\n"
                + "  row = geometricBoolean(row, cut, \"-\", \"show\");\n}\n" + ROW, "");
        PrimitiveGroup row = child(g.getRootPrimitive(), "row");
        // The boolean keeps row's two parts as separate children instead of merging them.
        assertEquals(2, row.numChildren());
        assertBounds(child(row, "l"), -2.5, -1, -0.5, -1.5, 0.5, 0.5);
        assertBounds(child(row, "r"), 1.5, -1, -0.5, 2.5, 0.5, 0.5);
        assertTrue(log.toString().contains("1st variable has 2 elements"));
    }

    @Test
    public void shapeValueStaysOutOfTheSceneAndServesAsOperand() throws Exception
    {
        PrimitiveGroup root = run(TWO_BOXES
                + "  c = geometricBoolean(a, b, \"&&\", \"show\");\n"
                + "  translate(c, 0, 0, 1);\n"
                + "  Shape e = geometricBoolean(a, c, \"+\", \"show\");\n}\n", "").getRootPrimitive();
        // Operands assigned without `Shape` are built but not added to the scene, so only a and e
        // remain under the root.
        assertNull(child(root, "b"));
        assertNull(child(root, "c"));
        // c, the intersection [0,1]x[-1,1]x[-1,1] moved by 1 along z, joins a
        assertBounds(child(root, "e"), -1, -1, -1, 1, 1, 2);
        assertEquals(2, root.numChildren());
    }

    @Test
    public void intersectionAndUnionWithSplitOperands() throws Exception
    {
        // a spans x [-3,3], y [-0.5,0.5]; up is Row raised by 1, so its parts span y [0,2].
        PrimitiveGroup root = run("grammar T;\nmethod T()\n{\n  Shape a = box(6, 1, 1);\n  cut = Row();\n"
                + "  Shape i = geometricBoolean(a, cut, \"&&\", \"show\");\n"
                + "  up = Row();\n  translate(up, 0, 1, 0);\n"
                + "  Shape x = Row();\n  x = geometricBoolean(x, up, \"&&\", \"show\");\n"
                + "  Shape y = Row();\n  y = geometricBoolean(y, up, \"+\", \"show\");\n"
                + "  Shape z = Row();\n  far = box(1, 1, 1);\n  translate(far, 2, 0, 0);\n"
                + "  z = geometricBoolean(z, far, \"&&\", \"show\");\n}\n" + ROW, "").getRootPrimitive();
        // a && (l + r): the pieces of a in either part
        assertBounds(child(root, "i"), -2.5, -0.5, -0.5, 2.5, 0.5, 0.5);
        // each part of x is cut by the part of up above it
        assertBounds(child(child(root, "x"), "l"), -2.5, 0, -0.5, -1.5, 1, 0.5);
        assertBounds(child(child(root, "x"), "r"), 1.5, 0, -0.5, 2.5, 1, 0.5);
        // up is joined to the first part of y only
        assertBounds(child(child(root, "y"), "l"), -2.5, -1, -0.5, 2.5, 2, 0.5);
        assertBounds(child(child(root, "y"), "r"), 1.5, -1, -0.5, 2.5, 1, 0.5);
        // the part of z that far misses is emptied
        assertFalse(child(child(root, "z"), "l").isVisible());
        assertEquals(0, child(child(root, "z"), "l").numChildren());
        assertBounds(child(child(root, "z"), "r"), 1.5, -0.5, -0.5, 2.5, 0.5, 0.5);
    }

    /**
     * Wraps an existing group as an interpreter operand by setting it as the non-terminal's
     * primitive.
     */
    static NonTerminal operand(PrimitiveGroup group)
    {
        NonTerminal nt = new NonTerminal(group.getName());
        nt.setPrimitive(group);
        return nt;
    }

    @Test
    public void intersectsComparesTheOperandsPlacedByTheirGroups() throws Exception
    {
        PrimitiveGroup root = run("grammar I;\nmethod I()\n{\n  Shape a = box(2, 2, 2);\n  Shape b = box(2, 2, 2);\n"
                + "  translate(b, 1.5, 0, 0);\n  Shape c = box(2, 2, 2);\n  translate(c, 4, 0, 0);\n}\n", "").getRootPrimitive();
        NonTerminal a = operand(child(root, "a")), b = operand(child(root, "b")), c = operand(child(root, "c"));
        // b and c are 0.5 apart as boxes, yet they count as intersecting, because their bounding
        // spheres of radius 1.73 have centres 2.5 apart.
        assertTrue(GeometricBoolean.intersects(null, a, b));
        assertTrue(GeometricBoolean.intersects(null, b, c));
        // the bounding spheres (radius 1.73) of a and c would overlap where c was made; its group's
        // translation puts them apart
        assertFalse(GeometricBoolean.intersects(null, a, c));
        // a's shape as a terminal is not moved by c's group
        Terminal shapeOfA = new Terminal();
        shapeOfA.shape = child(root, "a").getPrimitive().getShapes()[0];
        assertFalse(GeometricBoolean.intersects(null, c, shapeOfA));
    }

    @Test
    public void errorsNameTheirLine() throws Exception
    {
        try
        {
            run("grammar E;\nmethod E()\n{\n  Shape a = box(1, w, 1);\n}\n", "");
            fail();
        }
        catch (PSMRuntimeError e)
        {
            assertEquals("Line 4: unknown name 'w'", e.getMessage());
        }
        try
        {
            run("grammar E;\nmethod E(x, y)\n{\n}\n", "3");
            fail();
        }
        catch (PSMRuntimeError e)
        {
            assertEquals("Line 2: missing input number for 'y' of E", e.getMessage());
        }
        try
        {
            run("grammar E;\nmethod E()\n{\n  a = 1;\n  Shape b = box(1, 1);\n}\n", "");
            fail();
        }
        catch (PSMRuntimeError e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Line 5: syntax error"));
        }
        try
        {
            // Loading a file that does not exist throws `IOException`, not a `PSMRuntimeError`.
            Grammar.load(new File(folder.getRoot(), "missing.psm").getPath(), new PrintWriter(log));
            fail();
        }
        catch (IOException e)
        {
        }
    }
}
