/*
 * Holds a half-edge mesh vertex's position; getPosition returns the stored Vector3f itself, so
 * changing it moves the vertex.
 */
package seldetro.j3d.bool;

import org.jogamp.vecmath.Vector3f;

/**
 * Half-edge data structure vertex object
 */
public class HE_Vertex extends HE_Element
{
    Vector3f position;

    public HE_Vertex(Vector3f position)
    {
        this.position = position;
    }

    public Vector3f getPosition()
    {
        return this.position;
    }
}
