/*
 * Defines the abstract face of a half-edge mesh, which stores one halfedge of its boundary loop
 * and reaches the rest by following next links until it returns to that halfedge. The edge list,
 * both iterators and the valence all walk this same loop. Plane, normal and intersection work is
 * left to subclasses, and getPlane returns whatever computePlane last stored.
 */
package seldetro.j3d.bool;

import datastructures.j3d.bsptree.Plane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

import seldetro.j3d.bool.twod.FaceIntersection;

/**
 * Base class for half-edge mesh faces.
 *
 */
public abstract class HE_Face extends HE_Element
{
    /**
     * Entry halfedge of the boundary loop; every traversal starts and stops here, so it must be
     * set before edges or valence are called.
     */
    HE_Halfedge hedge;
    Plane p;


    public abstract void computePlane();

    public Plane getPlane()
    {
        return p;
    }



    public void setHalfedge(HE_Halfedge he)
    {
        this.hedge = he;
    }


    //subclasses need to implement method that returns a list of all vertices
    public abstract List<HE_Vertex> getVertices();


    public abstract Vector3f calc_face_normal();

    /*
     *Computes the intersection of a ray with this polygon.
     */
    public abstract FaceIntersection[] computeIntersection(Vector3d startPosition, Vector3d endPosition);


    public abstract EdgePlaneIntersection intersectEdgeAndPlane(HE_Halfedge edge, Plane plane, Vector3d planeDirection);


    //returns a Collection of the edges that form the polygon
    public Collection<HE_Halfedge> edges()
    {
        List<HE_Halfedge> eList = new ArrayList<HE_Halfedge>();
        HE_Halfedge he = this.hedge;
        // The do-while adds the entry halfedge before the stop test, and the walk only ends if the
        // next links form a closed cycle back to it.
        do
        {
            eList.add(he);
            he = he.next;
        }while(he != this.hedge);
        return eList;
    }

    class VertexIterator implements Iterator<HE_Vertex>
    {
        HE_Halfedge cEdge = null;
        public boolean hasNext() 
        {
            // Stops once the last returned halfedge links back to the entry; a null entry gives an
            // empty iteration.
            return (cEdge == null || cEdge.next != hedge) && hedge != null;
        }

        public HE_Vertex next() 
        {
            if(cEdge == null)
                cEdge = hedge;
            else
                cEdge = cEdge.next;
            // Yields end vertices, so for a loop h->a->b->h the order is the end vertices of h, a,
            // then b.
            return cEdge.getEndVertex();
        }

        public void remove() 
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
    }

    public Iterator<HE_Vertex> getVertexIterator()
    {
        return new VertexIterator();
    }

    class EdgeIterator implements Iterator<HE_Halfedge>
    {
        HE_Halfedge cEdge = null;
        public boolean hasNext() 
        {
            return (cEdge == null || cEdge.next != hedge) && hedge != null;
        }

        public HE_Halfedge next() 
        {
            if(cEdge == null)
                cEdge = hedge;
            else
                cEdge = cEdge.next;
            return cEdge;
        }

        public void remove() 
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
    }

    public Iterator<HE_Halfedge> getEdgeIterator()
    {
        return new EdgeIterator();
    }

    


    /**
     * Counts by building the full edge list on each call, so a triangle gives 3.
     */
    public int valence()
    {
        return this.edges().size();
    }
}
