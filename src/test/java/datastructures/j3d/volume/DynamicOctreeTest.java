/*
 * Fills a DynamicOctree with two point sets and checks getClosestNPointsInSphere, which returns a
 * map from distance to stored value, nearest first.
 */
package datastructures.j3d.volume;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;

import org.jogamp.vecmath.Point3f;
import org.junit.Test;

public class DynamicOctreeTest
{
    @Test
    public void searchKeepsRadiusCountSetsAndCollectionNearestFirst()
    {
        // 100 points on a line along x, enough to split cells several times
        Point3f[] line = new Point3f[100];
        String[] names = new String[100];
        for (int i = 0; i < 100; i++)
        {
            line[i] = new Point3f(i, 0, 0);
            names[i] = "p" + i;
        }
        DynamicOctree octree = new DynamicOctree();
        assertEquals(0, octree.addDataSet(line, names));
        assertEquals(1, octree.addDataSet(new Point3f[] { new Point3f(50.15f, 0, 0) }, new String[] { "other" }));

        SortedMap near = octree.getClosestNPointsInSphere(new int[] { 0 }, new float[] { 50.1f, 0, 0 }, 2.5f, 10);
        // Only p48 to p52 lie within 2.5 of x = 50.1; p47 is 3.1 away and p53 is 2.9. Their
        // distances are 0.1, 0.9, 1.1, 1.9 and 2.1, giving five results under the limit of ten.
        assertEquals(Arrays.asList("p50", "p51", "p49", "p52", "p48"), new ArrayList<Object>(near.values()));
        assertEquals(0.1f, (Float) near.firstKey(), 1e-4);

        // "other", at distance 0.05, beats p50 at 0.1, and the limit of 2 cuts the rest.
        SortedMap two = octree.getClosestNPointsInSphere(new int[] { 0, 1 }, new float[] { 50.1f, 0, 0 }, 2.5f, 2);
        assertEquals(Arrays.asList("other", "p50"), new ArrayList<Object>(two.values()));

        List<String> allowed = Arrays.asList("p10", "p90", "p99");
        // Only allowed values count: p90 at distance 10 and p99 at 19 beat p10 at 70.
        SortedMap filtered = octree.getClosestNPointsInSphere(new int[] { 0 }, new float[] { 80, 0, 0 }, Float.POSITIVE_INFINITY, 2, allowed);
        assertEquals(Arrays.asList("p90", "p99"), new ArrayList<Object>(filtered.values()));

        // The nearest point, p50, is 3 away, just outside the radius of 2.9.
        assertTrue(octree.getClosestNPointsInSphere(new int[] { 0 }, new float[] { 50, 3, 0 }, 2.9f, 4).isEmpty());
    }
}
