/*
 * Packs the given points into one by-reference coordinate array and one colour array, three floats
 * a point, each point indexed by its own number. It is paired with an updater whose colour buffer
 * starts as a copy of the shown colours; a caller edits that buffer and sets flags, and the
 * updater copies the buffer into the live colour array when run on this geometry.
 */
package datastructures.j3d.surface;

import java.util.Arrays;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.IndexedGeometryArray;
import org.jogamp.java3d.IndexedPointArray;
import org.jogamp.vecmath.Point3f;

import utils.Java3DUtils;

/**
 * Points with per-point colours, stored by reference so that an updater can change them, also
 * while they are shown. All points start red.
 */
public class DynamicIndexedPointArray {
    private final IndexedPointArray geometry;
    private final DynamicIndexedGeometryArrayUpdater updater = new DynamicIndexedGeometryArrayUpdater();

    public DynamicIndexedPointArray(Point3f[] points) {
        int n = points.length;
        geometry = new IndexedPointArray(n, GeometryArray.COORDINATES | GeometryArray.COLOR_3 | GeometryArray.BY_REFERENCE | GeometryArray.USE_COORD_INDEX_ONLY, n);
        Java3DUtils.setStandardPermissions(geometry);
        // The updater needs both bits to fetch and overwrite the colour array while the geometry
        // is shown.
        geometry.setCapability(GeometryArray.ALLOW_REF_DATA_READ);
        geometry.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);
        float[] coords = new float[n * 3];
        float[] colors = new float[n * 3];
        int[] indices = new int[n];
        for (int i = 0; i < n; i++) {
            coords[i * 3] = points[i].x;
            coords[i * 3 + 1] = points[i].y;
            coords[i * 3 + 2] = points[i].z;
            // Only red is set; green and blue stay 0 from array creation, so every point starts as
            // (1, 0, 0).
            colors[i * 3] = 1.0f;
            indices[i] = i;
        }
        geometry.setCoordRefFloat(coords);
        geometry.setColorRefFloat(colors);
        geometry.setCoordinateIndices(0, indices);
        // A separate copy, so edits to updateColors appear only once an update runs with
        // UPDATE_COLORS set.
        updater.updateColors = Arrays.copyOf(colors, colors.length);
    }

    public IndexedGeometryArray getGeometry() {
        return geometry;
    }

    public DynamicIndexedGeometryArrayUpdater getGeometryUpdater() {
        return updater;
    }
}
