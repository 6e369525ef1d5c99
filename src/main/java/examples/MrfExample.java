/*
 * Puts four mesh sites into an octree, three near the origin and one at (5,5,5), wraps three data
 * points in an input-device generator and links sites to nearby data through an octree-based
 * clique generator. It registers a potential built on those cliques, prints each site's gradient
 * and lists the data nearest the first site by distance. Finally it selects data points 0 and 2
 * and prints the colour array of the shown points.
 */
package examples;

import datastructures.j3d.volume.DynamicOctree;

import graph.MRFMeshGraphNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mrf.Clique;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Point3f;

import mrf.j3d.GeometryArrayDatum;
import mrf.j3d.InputDeviceDataGenerator;
import mrf.j3d.Point3fDataOctreeCliqueGenerator;
import mrf.j3d.Point3fDataPotential;

/**
 * Four mesh vertices pulled toward three data points.
 */
public class MrfExample
{
    public static void main(String[] args)
    {
        List<MRFMeshGraphNode> sites = new ArrayList<MRFMeshGraphNode>();
        for (Point3f p : new Point3f[] { new Point3f(0, 0, 0), new Point3f(1, 0, 0), new Point3f(0, 1, 0), new Point3f(5, 5, 5) })
            sites.add(new MRFMeshGraphNode(p));
        Point3f[] positions = new Point3f[sites.size()];
        // The octree gets the sites' own position objects, with each site as its item, so searches
        // return sites.
        for (int i = 0; i < positions.length; i++)
            positions[i] = (Point3f) sites.get(i).getVariables();
        DynamicOctree octree = new DynamicOctree();
        // Becomes data set 0; the tree is built here over all four sites.
        octree.addDataSet(positions, sites.toArray());

        InputDeviceDataGenerator data = new InputDeviceDataGenerator(new Point3f[] {
                new Point3f(0, 0, 0.5f), new Point3f(1, 0, 0.4f), new Point3f(0.5f, 1, 0) });
        Point3fDataOctreeCliqueGenerator cliques = new Point3fDataOctreeCliqueGenerator(octree, data);
        // Runs before the potential is built on these cliques; with the default standard deviation
        // 1 each link weighs exp(-d^2/2), so d = 0.5 gives about 0.88.
        cliques.generateCliques(sites);
        Point3fDataPotential potential = new Point3fDataPotential("pull", cliques);
        data.addDataPotential(potential);
        System.out.println("data potentials: " + data.getDataPotentials());

        for (MRFMeshGraphNode site : sites)
            System.out.println("site " + site.getVariables() + ": gradient " + potential.computePotentialGradient(new Clique(Arrays.asList(site))));
        System.out.println("closest data of site " + sites.get(0).getVariables() + ", by distance:");
        for (Object o : cliques.computeDistanceMap(sites.get(0), data).entrySet())
        {
            Map.Entry entry = (Map.Entry) o;
            System.out.println("  " + entry.getKey() + ": " + ((GeometryArrayDatum) entry.getValue()).getPoint());
        }

        data.selectData(Arrays.asList(0, 2));
        // Reads the point shape the generator's constructor put as the first child of its branch.
        GeometryArray points = (GeometryArray) ((Shape3D) data.getShapeBranchGroup().getChild(0)).getGeometry();
        System.out.println("colours after selecting points 0 and 2: " + Arrays.toString(points.getColorRefFloat()));
    }
}
