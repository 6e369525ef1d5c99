package seldetro.shapes;

import java.util.Map;

import org.jogamp.java3d.Transform3D;

/**
 * What a node of the grammar's scene is: its world transform, name, class, path, depth and
 * shape parameters.
 */
public class ShapeDescriptor {
    public Transform3D transform;
    public String label;
    public String type;
    public String path;
    public int level;
    public Map<String, Double> params;

    @Override
    public String toString() {
        return "ShapeDescriptor[label=" + label + ", type=" + type + ", path=" + path + ", level=" + level
                + ", params=" + params + ", transform=" + (transform == null ? null : transform.toString().replace('\n', ' ').trim()) + "]";
    }
}
