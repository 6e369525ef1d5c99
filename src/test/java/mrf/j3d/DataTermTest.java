/*
 * Exercises an InputDeviceDataGenerator holding three fixed points, together with the Point3f
 * potentials and the octree clique generator built on it. It covers switching potentials by
 * coefficient, colouring on selection, resets, weighted links from sites to data, the averaged
 * pull gradient and data-change events. Fields are rebuilt for each test, but the static curvature
 * flag is not, so @After clears it.
 */
package mrf.j3d;

import static org.junit.Assert.*;

import datastructures.j3d.volume.DynamicOctree;

import graph.MRFMeshGraphNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.SortedMap;

import mrf.Clique;
import mrf.DataPotential;

import org.jogamp.java3d.Appearance;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3f;
import org.junit.After;
import org.junit.Test;

public class DataTermTest
{
    InputDeviceDataGenerator data = new InputDeviceDataGenerator(new Point3f[] {
            new Point3f(0, 0, 1), new Point3f(2, 0, 1), new Point3f(9, 9, 9) });
    List<MRFMeshGraphNode> sites = new ArrayList<MRFMeshGraphNode>();
    DynamicOctree octree = new DynamicOctree();

    Point3fDataOctreeCliqueGenerator cliques(Point3f... positions)
    {
        // Appends one mesh node per position to sites and stores the positions in the octree with
        // the sites as values.
        for (Point3f p : positions)
            sites.add(new MRFMeshGraphNode(p));
        octree.addDataSet(positions, sites.toArray());
        return new Point3fDataOctreeCliqueGenerator(octree, data);
    }

    static DataPotential curvaturePotential(final String name)
    {
        // A minimal potential whose only role is to need curvature, a need the generator mirrors
        // in the static MRFMeshGraphNode.computeCurvatures.
        return new DataPotential()
        {
            public String getName() { return name; }
            public boolean requiresCurvature() { return true; }
            public void setCoefficient(float value) { }
        };
    }

    @After
    public void resetCurvatures()
    {
        MRFMeshGraphNode.computeCurvatures = false;
    }

    @Test
    public void potentialsAreAddedRemovedAndSwitchedByCoefficient()
    {
        Point3fDataPotential pull = new Point3fDataPotential("pull", cliques(new Point3f()));
        data.addDataPotential(pull);
        data.addDataPotential(curvaturePotential("bend"));
        assertTrue(MRFMeshGraphNode.computeCurvatures);

        // Lookup uses the class-prefixed name. A coefficient of 0 takes the potential out of both
        // the lookup and the list, leaving only bend, and a non-zero value puts the same instance
        // back with that coefficient.
        data.setDataPotentialCoefficient("Point3fDataPotential:pull", 0);
        assertNull(data.getPotential("Point3fDataPotential:pull"));
        assertEquals(1, data.getDataPotentials().size());
        data.setDataPotentialCoefficient("Point3fDataPotential:pull", 0.5f);
        assertSame(pull, data.getPotential("Point3fDataPotential:pull"));
        assertEquals(0.5f, pull.getCoefficient(), 0);

        // bend is removed by its plain name; it was the only potential needing curvature, so the
        // flag goes off.
        data.removeDataPotential("bend");
        assertFalse(MRFMeshGraphNode.computeCurvatures);
        assertEquals(Arrays.asList(pull), new ArrayList<Object>(data.getDataPotentials()));
    }

    float[] colours()
    {
        // One RGB triple per point, in point order.
        return data.igeom.getGeometry().getColorRefFloat();
    }

    @Test
    public void selectionColoursThePointsInTheGeometry()
    {
        data.selectData(Arrays.asList(1));
        // Selected points are green and the others red. The second call adds to the selection
        // rather than replacing it, because point 1 stays green.
        assertArrayEquals(new float[] { 1, 0, 0, 0, 1, 0, 1, 0, 0 }, colours(), 0);
        data.selectData(Arrays.asList(0, 2));
        assertArrayEquals(new float[] { 0, 1, 0, 0, 1, 0, 0, 1, 0 }, colours(), 0);
        data.resetSelection();
        assertArrayEquals(new float[] { 1, 0, 0, 1, 0, 0, 1, 0, 0 }, colours(), 0);
    }

    @Test
    public void standardDeviationAndAppearanceReset()
    {
        data.resetStandardDeviation();
        for (int i = 0; i < data.size(); i++)
            assertEquals(1.0E7f, ((GeometryArrayDatum) data.getDatum(i)).getStandardDeviation(), 0);

        Appearance own = new Appearance();
        data.setAppearance(own);
        assertSame(own, data.shape.getAppearance());
        // Passing null restores a default appearance that draws points at size 3.
        data.setAppearance(null);
        assertEquals(3, data.shape.getAppearance().getPointAttributes().getPointSize(), 0);
        assertSame(data.shape, data.getShapeBranchGroup().getChild(0));
    }

    @Test
    public void cliquesLinkSitesToNearDataWithGaussianWeights()
    {
        Point3fDataOctreeCliqueGenerator cliques = cliques(new Point3f(0, 0, 0), new Point3f(8, 0, 0));
        // the data are a set of their own: the closest data of a site are data, not sites
        SortedMap closest = cliques.computeDistanceMap(sites.get(0), data);
        // In order of distance from the origin: datum 0 at 1, datum 1 at about 2.24, datum 2 at
        // about 15.6.
        assertEquals(Arrays.asList(data.getDatum(0), data.getDatum(1), data.getDatum(2)), new ArrayList<Object>(closest.values()));

        ((GeometryArrayDatum) data.getDatum(1)).setStandardDeviation(2);
        cliques.generateCliques(sites);
        // datum 0 at distance 1 with s = 1 (radius 2); datum 1 at distance sqrt(5) with s = 2 (radius 4)
        List<Float> weights = new ArrayList<Float>();
        for (Enumeration e = cliques.getSiteToDataElements(sites.get(0)); e.hasMoreElements();)
            weights.add(((Point3fDataCliqueGenerator.SiteToDataElement) e.nextElement()).gradientScale);
        assertEquals(2, weights.size());
        assertEquals(Math.exp(-0.5), weights.get(0), 1e-6);
        // The weights follow exp(-d^2 / (2 s^2)): d^2 = 1 with s = 1 gives exp(-0.5), and d^2 = 5
        // with s = 2 gives exp(-5/8). Datum 2 is past its radius of 2.
        assertEquals(Math.exp(-5.0 / 8), weights.get(1), 1e-6);
        // Site 1 at (8,0,0) is about 8.06, 6.08 and 12.8 from the three data, each beyond its
        // radius of 2, 4 and 2.
        assertFalse(cliques.getSiteToDataElements(sites.get(1)).hasMoreElements());
    }

    @Test
    public void gradientPullsTowardTheDataAveragedAndIsZeroWithout()
    {
        Point3fDataOctreeCliqueGenerator cliques = cliques(new Point3f(1, 0, 0), new Point3f(50, 50, 50));
        cliques.generateCliques(sites);
        Point3fDataPotential pull = new Point3fDataPotential("pull", cliques);
        pull.setCoefficient(1);
        // the two near data are sqrt(2) away, with weight exp(-1): the mean of (-w,0,w) and (w,0,w)
        Vector3f g = (Vector3f) pull.computePotentialGradient(new Clique(Arrays.asList(sites.get(0))));
        assertEquals(0, g.x, 1e-6);
        assertEquals(0, g.y, 1e-6);
        // Both near data have d^2 = 2 and s = 1, so each weight is exp(-1). The x parts cancel,
        // and datum 2, about 15 away, adds nothing.
        assertEquals(Math.exp(-1), g.z, 1e-6);
        // A site the generator never linked yields the zero vector rather than failing.
        assertEquals(new Vector3f(), pull.computePotentialGradient(new Clique(Arrays.asList(new MRFMeshGraphNode(new Point3f())))));
    }

    @Test
    public void dataChangesReachTheCliqueGeneratorUntilItIsRemoved()
    {
        Point3fDataOctreeCliqueGenerator cliques = cliques(new Point3f());
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            data.fireDataChangedEvent(3);
            assertEquals(String.format("Java3DOctreeMarkovRandomField::Got a dataChangedEvent()%n"), printed.toString());
            data.removeDataListener(cliques);
            // The generator stopped listening, so the output still holds exactly one line.
            data.fireDataChangedEvent(3);
            assertEquals(String.format("Java3DOctreeMarkovRandomField::Got a dataChangedEvent()%n"), printed.toString());
        }
        finally
        {
            System.setOut(stdout);
        }
    }
}
