package mrf.j3d;

import mrf.Datum;

import org.jogamp.vecmath.Point3f;

/**
 * One data point, with the standard deviation of its influence.
 */
public class GeometryArrayDatum implements Datum {
  /** How many closest points a neighbourhood search returns. */
  public static int N = 4;

  Point3f point;
  float standardDeviation = 1.0f;

  public GeometryArrayDatum(Point3f point){
    this.point = point;
  }

  public Point3f getLocation(){
    return point;
  }

  public Point3f getPoint(){
    return point;
  }

  public float getStandardDeviation(){
    return standardDeviation;
  }

  public void setStandardDeviation(float value){
    standardDeviation = value;
  }
}
