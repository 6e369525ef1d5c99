package datastructures.j3d.surface;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.GeometryUpdater;

/**
 * Writes new vertex data into a geometry stored by reference.
 */
public class DynamicIndexedGeometryArrayUpdater implements GeometryUpdater {
    /** Bit of updateFlags: copy updateColors. */
    public static final int UPDATE_COLORS = 4;

    /** Three floats a point. */
    public float[] updateColors;
    public int updateFlags;

    public void updateData(Geometry geometry) {
        if ((updateFlags & UPDATE_COLORS) != 0) {
            float[] colors = ((GeometryArray) geometry).getColorRefFloat();
            System.arraycopy(updateColors, 0, colors, 0, colors.length);
        }
    }
}
