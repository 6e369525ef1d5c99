/*
 * Stores one directed side of a mesh edge: the vertex it points to, its face, the next halfedge
 * around that face and its opposite. The start vertex is read from the opposite, so direction and
 * length need the pair linked through setOpposite first.
 */
package seldetro.j3d.bool;

import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * Half-edge data structure edge object
 *
 */
public class HE_Halfedge extends HE_Element
{
    HE_Halfedge pair;
    HE_Halfedge next = null;
    HE_Vertex vert;
    HE_ConvexPolygon face;

    public HE_Halfedge()
    {
        this.pair = null;
    }

    public HE_Halfedge(HE_Vertex vert)
    {
        this();
        this.vert = vert;
    }

    public HE_Halfedge(HE_Vertex vert, HE_ConvexPolygon face)
    {
        this(vert);
        this.face = face;
    }


    public HE_Halfedge getNext()
    {
        return this.next;
    }

    public HE_ConvexPolygon getFace()
    {
        return this.face;
    }

    
    public HE_Halfedge getOpposite()
    {
        return this.pair;
    }


    public HE_Vertex getStartVertex()
    {
        // Needs pair set; on a boundary halfedge, where pair is null, this throws a
        // NullPointerException.
        return this.pair.vert;
    }

    public HE_Vertex getEndVertex()
    {
        return this.vert;
    }

    public void setEndVertex(HE_Vertex vert)
    {
        this.vert = vert;
    }

    //returns direction from start vertex to end vertex
    public Vector3d getDirection()
    {
        //get vertex positions
        Vector3f startPos = this.getStartVertex().getPosition();
        Vector3f endPos = this.getEndVertex().getPosition();

        //find direction
        Vector3d dS = new Vector3d();
        // Float positions are widened component by component; start (1,0,0) and end (1,2,0) give
        // (0,2,0) and a length of 2.
        dS.x = endPos.x - startPos.x; 
        dS.y = endPos.y - startPos.y;
        dS.z = endPos.z - startPos.z;
        
        return dS;
    }

    public double getLength()
    {
        return this.getDirection().length();
    }


    public void setOpposite(HE_Halfedge e)
    {
        this.pair = e;
    }

    //returns true if this edge is on the boundary
    public boolean isBoundary()
    {
        // A halfedge counts as boundary only while no opposite has been linked.
        return pair == null;
    }

    
}
