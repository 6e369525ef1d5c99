/*
 * Wraps each given point in a datum with standard deviation 1 and shows the same points as a shape
 * of coloured points under a branch group of its own. The fields igeom, shape and shapeBG,
 * assigned here but not declared here, are inherited from Point3fDataGenerator.
 */
package mrf.j3d;

import datastructures.j3d.surface.DynamicIndexedPointArray;
import datastructures.j3d.surface.DynamicShape3D;

import mrf.Datum;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Point3f;

import utils.Java3DUtils;

/**
 * The points an input device delivered, handed in by its caller, shown as coloured points.
 */
public class InputDeviceDataGenerator extends Point3fDataGenerator {
  GeometryArrayDatum[] data;

  public InputDeviceDataGenerator(Point3f[] points){
    data = new GeometryArrayDatum[points.length];
    for (int i = 0; i < points.length; i++){
      data[i] = new GeometryArrayDatum(points[i]);
    }
    // The data keep the given Point3f objects, while the geometry copies their coordinates into
    // its own float array, so later moves of a datum's point do not show.
    igeom = new DynamicIndexedPointArray(points);
    shape = new DynamicShape3D();
    Java3DUtils.setStandardPermissions(shape);
    shape.setGeometry(igeom.getGeometry());
    setAppearance(null);
    shapeBG = new BranchGroup();
    Java3DUtils.setStandardPermissions(shapeBG);
    shapeBG.addChild(shape);
  }

  public Datum[] getData(){
    return data;
  }

  public int size(){
    return data.length;
  }

  public Datum getDatum(int index){
    return data[index];
  }

  /** The last point delivered. */
  public Point3f getLastPoint(){
    // Throws ArrayIndexOutOfBoundsException when no points were given.
    return data[data.length - 1].getPoint();
  }
}
