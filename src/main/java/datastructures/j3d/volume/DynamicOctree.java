/*
 * Keeps every point ever added, tagged with its data-set number and its item, and answers radius
 * searches for the nearest items. Each addDataSet computes a cube around all points added so far
 * and reinserts all of them into a fresh tree of cells. A leaf stores its entries and, once it
 * holds more than eight and is below depth 16, splits into eight child cells. A search skips cells
 * whose cube lies beyond the radius and keeps the n closest matching entries in a map keyed by
 * distance.
 */
package datastructures.j3d.volume;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jogamp.vecmath.Point3f;

/**
 * An octree over points in numbered data sets, each point carrying its object. A cell splits into
 * eight once it holds more than a handful of points; the tree is rebuilt around all points when a
 * data set is added.
 */
public class DynamicOctree {
    /**
     * A leaf splits on its ninth entry; at MAX_DEPTH it keeps any number, which bounds recursion
     * when many points coincide.
     */
    static final int CELL_CAPACITY = 8;
    static final int MAX_DEPTH = 16;

    /**
     * Entries of all data sets; every rebuild reinserts from this list, so earlier sets stay
     * searchable.
     */
    private final List<Entry> entries = new ArrayList<Entry>();
    private int numDataSets = 0;
    private Cell root;

    static class Entry {
        final int dataSet;
        final Point3f point;
        final Object item;

        Entry(int dataSet, Point3f point, Object item) {
            this.dataSet = dataSet;
            this.point = point;
            this.item = item;
        }
    }

    static class Cell {
        final float[] center;
        final float half;
        final int depth;
        List<Entry> entries = new ArrayList<Entry>();
        Cell[] children;

        Cell(float[] center, float half, int depth) {
            this.center = center;
            this.half = half;
            this.depth = depth;
        }

        /**
         * Inner cells only route the entry to its octant; only leaves store entries.
         */
        void add(Entry e) {
            if (children != null) {
                children[octant(e.point)].add(e);
                return;
            }
            entries.add(e);
            if (entries.size() > CELL_CAPACITY && depth < MAX_DEPTH) {
                children = new Cell[8];
                for (int i = 0; i < 8; i++) {
                    float[] c = new float[3];
                    for (int k = 0; k < 3; k++) {
                        // Bit k of i picks the upper (+half/2) or lower (-half/2) side on axis k,
                        // the same coding as octant: i = 5 (x and z bits) gives centre + (half/2,
                        // -half/2, half/2).
                        c[k] = center[k] + ((i >> k & 1) == 1 ? half / 2 : -half / 2);
                    }
                    children[i] = new Cell(c, half / 2, depth + 1);
                }
                for (Entry old : entries) {
                    children[octant(old.point)].add(old);
                }
                // A null list together with non-null children marks an inner cell; search reads
                // entries only where children is null.
                entries = null;
            }
        }

        int octant(Point3f p) {
            // Points on a centre plane go to the upper side, so a point exactly at the centre
            // lands in octant 7.
            return (p.x >= center[0] ? 1 : 0) | (p.y >= center[1] ? 2 : 0) | (p.z >= center[2] ? 4 : 0);
        }

        /** Squared distance from the point to this cell's cube. */
        float distanceSquared(float[] p) {
            float sum = 0;
            for (int k = 0; k < 3; k++) {
                // Gap outside the cube along one axis, zero when within it: centre 0, half 1 and
                // coordinate 3 give 2.
                float d = Math.max(Math.abs(p[k] - center[k]) - half, 0);
                sum += d * d;
            }
            return sum;
        }
    }

    /** Adds the points, each carrying the item of the same index, and returns the new set's number. */
    public int addDataSet(Point3f[] points, Object[] items) {
        // Numbers run 0, 1, 2 and on in call order.
        int dataSet = numDataSets++;
        for (int i = 0; i < points.length; i++) {
            // items needs at least as many elements as points, or this throws
            // ArrayIndexOutOfBoundsException.
            entries.add(new Entry(dataSet, points[i], items[i]));
        }
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Entry e : entries) {
            float[] p = {e.point.x, e.point.y, e.point.z};
            for (int k = 0; k < 3; k++) {
                min[k] = Math.min(min[k], p[k]);
                max[k] = Math.max(max[k], p[k]);
            }
        }
        float half = 0;
        float[] center = new float[3];
        for (int k = 0; k < 3; k++) {
            center[k] = (min[k] + max[k]) / 2;
            // The largest half-extent is used so the cube covers every axis: points (0,0,0) and
            // (4,2,0) give centre (2,1,0) and half 2.
            half = Math.max(half, (max[k] - min[k]) / 2);
        }
        // When all points coincide half is 0, every point goes to octant 7 at each level, and only
        // MAX_DEPTH stops the splitting.
        root = new Cell(center, half, 0);
        for (Entry e : entries) {
            root.add(e);
        }
        return dataSet;
    }

    public SortedMap getClosestNPointsInSphere(int[] dataSets, float[] point, float radius, int n) {
        return getClosestNPointsInSphere(dataSets, point, radius, n, null);
    }

    /**
     * At most n objects of the given data sets, found within radius of the point and belonging to
     * the collection (any object when it is null), keyed by their distance, nearest first.
     */
    public SortedMap getClosestNPointsInSphere(int[] dataSets, float[] point, float radius, int n, Collection objects) {
        // Two items at exactly the same distance share a key, so the later one replaces the
        // earlier.
        TreeMap<Float, Object> found = new TreeMap<Float, Object>();
        if (root != null) {
            search(root, dataSets, point, radius, n, objects, found);
        }
        return found;
    }

    private void search(Cell cell, int[] dataSets, float[] point, float radius, int n, Collection objects, TreeMap<Float, Object> found) {
        // Compares squared values, so no square root is needed to prune a whole cell.
        if (cell.distanceSquared(point) > radius * radius) {
            return;
        }
        if (cell.children != null) {
            for (Cell child : cell.children) {
                search(child, dataSets, point, radius, n, objects, found);
            }
            return;
        }
        for (Entry e : cell.entries) {
            float dx = e.point.x - point[0], dy = e.point.y - point[1], dz = e.point.z - point[2];
            float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d <= radius && contains(dataSets, e.dataSet) && (objects == null || objects.contains(e.item))) {
                found.put(d, e.item);
                // Dropping the largest key after each insert keeps the n nearest; n = 0 leaves the
                // map empty.
                if (found.size() > n) {
                    found.remove(found.lastKey());
                }
            }
        }
    }

    private static boolean contains(int[] dataSets, int dataSet) {
        for (int s : dataSets) {
            if (s == dataSet) {
                return true;
            }
        }
        return false;
    }
}
