package graph;

import mrf.Site;

import org.jogamp.vecmath.Point3f;

/**
 * A mesh vertex as a site of the random field; its variables are its position.
 */
public class MRFMeshGraphNode implements Site {
  /** Whether the mesh nodes compute their curvatures: on while a potential needs them. */
  public static boolean computeCurvatures = false;

  Point3f position;

  public MRFMeshGraphNode(Point3f position){
    this.position = position;
  }

  public Object getVariables(){
    return position;
  }
}
