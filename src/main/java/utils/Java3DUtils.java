/*
 * Grants Java3D capabilities according to the runtime type of a scene-graph object. The type
 * checks are independent, so an object collects every set that its class hierarchy matches: a
 * TransformGroup gets the Node, Group and TransformGroup sets. Java3D only accepts capability
 * changes before an object is live or compiled, which is why callers such as BoxGroup and
 * PrimitiveGroup call this while building.
 */
package utils;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.IndexedGeometryArray;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.SceneGraphObject;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

public class Java3DUtils {

    /**
     * Sets the capabilities to read and change what the project reads and changes later, also once
     * the object is live: children, transforms, geometry, appearance, vertex data, bounds and the
     * local-to-vworld transform.
     */
    public static void setStandardPermissions(SceneGraphObject obj) {
        if (obj instanceof Node) {
            // Bounds and local-to-vworld reads serve code that measures or places nodes once they
            // are in a universe.
            obj.setCapability(Node.ALLOW_BOUNDS_READ);
            obj.setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);
        }
        if (obj instanceof Group) {
            obj.setCapability(Group.ALLOW_CHILDREN_READ);
            // Write and extend let children be detached, replaced and added while the group is
            // live.
            obj.setCapability(Group.ALLOW_CHILDREN_WRITE);
            obj.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        }
        if (obj instanceof TransformGroup) {
            obj.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
            obj.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        }
        if (obj instanceof Shape3D) {
            obj.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            obj.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
            obj.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
            obj.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        }
        if (obj instanceof Appearance) {
            obj.setCapability(Appearance.ALLOW_MATERIAL_READ);
            // Appearance and material get read access only, so they cannot be changed once live.
            obj.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        }
        if (obj instanceof Material) {
            obj.setCapability(Material.ALLOW_COMPONENT_READ);
        }
        if (obj instanceof Geometry) {
            // Read access to coordinates, normals, counts and format is what Java3DGeometryUtils
            // needs to copy vertex data out of a geometry.
            obj.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
            obj.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
            obj.setCapability(GeometryArray.ALLOW_NORMAL_READ);
            obj.setCapability(GeometryArray.ALLOW_NORMAL_WRITE);
            obj.setCapability(GeometryArray.ALLOW_COLOR_READ);
            obj.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
            obj.setCapability(GeometryArray.ALLOW_COUNT_READ);
            obj.setCapability(GeometryArray.ALLOW_COUNT_WRITE);
            obj.setCapability(GeometryArray.ALLOW_FORMAT_READ);
        }
        if (obj instanceof IndexedGeometryArray) {
            // Index reads let mergeGeometries copy and shift the indices.
            obj.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_INDEX_READ);
            obj.setCapability(IndexedGeometryArray.ALLOW_NORMAL_INDEX_READ);
        }
    }
}
