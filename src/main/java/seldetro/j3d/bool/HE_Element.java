package seldetro.j3d.bool;

/**
 * Common base class of the half-edge mesh elements: vertices, halfedges and faces.
 */
public abstract class HE_Element
{
}
