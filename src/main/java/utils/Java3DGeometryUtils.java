/*
 * Copies per-vertex coordinate or normal triples out of and into Java3D geometry arrays, chosen by
 * the strings "coordinates" and "normals". It also joins indexed geometries into one indexed
 * triangle array by stacking their vertices and shifting their indices. The source geometries need
 * read access to counts, coordinates, normals and indices, which setStandardPermissions grants.
 */
package utils;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.IndexedGeometryArray;
import org.jogamp.java3d.IndexedTriangleArray;

public class Java3DGeometryUtils {

    /** The "coordinates" or "normals" of all vertices, as x,y,z triples. */
    public static float[] getFloatData(String type, GeometryArray geom) {
        // Three floats per vertex, read from vertex 0, so the whole vertex list comes back.
        float[] data = new float[geom.getVertexCount() * 3];
        if (type.equals("coordinates")) {
            geom.getCoordinates(0, data);
        } else if (type.equals("normals")) {
            geom.getNormals(0, data);
        } else {
            throw new IllegalArgumentException("Unknown vertex data " + type);
        }
        return data;
    }

    public static void setFloatData(String type, float[] data, GeometryArray geom) {
        if (type.equals("coordinates")) {
            geom.setCoordinates(0, data);
        } else if (type.equals("normals")) {
            geom.setNormals(0, data);
        } else {
            throw new IllegalArgumentException("Unknown vertex data " + type);
        }
    }

    /** One triangle array with the vertices and the offset indices of all; null for none. */
    public static IndexedGeometryArray mergeGeometries(IndexedGeometryArray[] geoms) {
        if (geoms == null || geoms.length == 0) {
            return null;
        }
        // Sizes are summed first: two boxes of 24 vertices and 36 indices give 48 vertices and 72
        // indices.
        int vertexCount = 0;
        int indexCount = 0;
        for (IndexedGeometryArray g : geoms) {
            vertexCount += g.getVertexCount();
            indexCount += g.getIndexCount();
        }
        // The result is always a triangle array carrying only coordinates and normals, whatever
        // kind of primitive the inputs hold.
        IndexedTriangleArray merged = new IndexedTriangleArray(vertexCount, GeometryArray.COORDINATES | GeometryArray.NORMALS, indexCount);
        Java3DUtils.setStandardPermissions(merged);
        int vertexOffset = 0;
        int indexOffset = 0;
        for (IndexedGeometryArray g : geoms) {
            merged.setCoordinates(vertexOffset, getFloatData("coordinates", g));
            merged.setNormals(vertexOffset, getFloatData("normals", g));
            int[] coordIndices = new int[g.getIndexCount()];
            int[] normalIndices = new int[g.getIndexCount()];
            g.getCoordinateIndices(0, coordIndices);
            g.getNormalIndices(0, normalIndices);
            for (int i = 0; i < coordIndices.length; i++) {
                // Indices move past the vertices already copied, so index 0 of the second box
                // becomes 24. Normal indices shift by the same amount because normals sit at the
                // same vertex positions as the coordinates.
                coordIndices[i] += vertexOffset;
                normalIndices[i] += vertexOffset;
            }
            merged.setCoordinateIndices(indexOffset, coordIndices);
            merged.setNormalIndices(indexOffset, normalIndices);
            vertexOffset += g.getVertexCount();
            indexOffset += g.getIndexCount();
        }
        return merged;
    }
}
