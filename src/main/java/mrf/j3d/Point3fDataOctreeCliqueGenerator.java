package mrf.j3d;

import datastructures.j3d.volume.DynamicOctree;

import java.util.Collection;
import java.util.SortedMap;

import mrf.DataGenerator;
import mrf.DataGeneratorEvent;
import mrf.DataGeneratorListener;
import mrf.Datum;
import mrf.Site;

import org.jogamp.vecmath.Point3f;

/**
 * Links data points and mesh sites through neighbourhood searches in a shared octree.
 */
public class Point3fDataOctreeCliqueGenerator extends Point3fDataCliqueGenerator implements DataGeneratorListener{
  DynamicOctree octree;
  int myDataSetIndex;

  public Point3fDataOctreeCliqueGenerator(DynamicOctree octree, Point3fDataGenerator dataSource){
    super(dataSource);
    this.octree = octree;

    Datum[] data = dataSource.getData();
    GeometryArrayDatum[] geometryData = (GeometryArrayDatum[])data;
    Point3f[] points = new Point3f[geometryData.length];
    for (int i = 0; i < points.length; i++) points[i] = geometryData[i].getPoint();
    myDataSetIndex = octree.addDataSet(points, geometryData);
    dataSource.addDataListener(this);

  }


  //i think this should come from a holder class or a subclass
  public void dataChangedEvent(DataGeneratorEvent e){
    //a new point to be added to the data grid...?
    System.out.println("Java3DOctreeMarkovRandomField::Got a dataChangedEvent()");
    // Only input-device sources are read; other sources are ignored.
    DataGenerator dataSource = e.getDataGenerator();
    if (dataSource instanceof InputDeviceDataGenerator){
      InputDeviceDataGenerator idds = (InputDeviceDataGenerator)dataSource;
      idds.getLastPoint();
    }
    //TODO : and the octree too
  }
  /**
   * The search radius is twice the datum's standard deviation, so 0.5 gives 1.0. Only data set 0
   * is searched, among the given sites, with GeometryArrayDatum.N as the point count.
   */
  public SortedMap computeDistanceMap(GeometryArrayDatum datum, Collection sites){
    Point3f coordinate = datum.getLocation();
    float[] pt = new float[]{coordinate.x, coordinate.y, coordinate.z};
    //TODO : rework this
    float distanceThreshold  = 2.0f*datum.getStandardDeviation();
    
    int[] datasets           = new int[]{0};
    
    //do the neighbourhood search
    SortedMap distanceMap = octree.getClosestNPointsInSphere(datasets,
                                                   pt,
                                                   distanceThreshold,
                                                   GeometryArrayDatum.N, 
        										   sites);
    return distanceMap;
  }
  /**
   * The radius is unbounded, so the closest points are found however far away they are. The data
   * set searched is myDataSetIndex, the one the constructor added the data to.
   */
  public SortedMap computeDistanceMap(Site site, Point3fDataGenerator dataSource){
    Point3f coordinate = (Point3f) site.getVariables();

    float[] pt = new float[]{coordinate.x, coordinate.y, coordinate.z};
    //TODO : rework this
    float distanceThreshold  = Float.POSITIVE_INFINITY;
    int[] datasets = new int[]{myDataSetIndex};
    SortedMap distanceMap = octree.getClosestNPointsInSphere(datasets,
                                                   pt,
                                                   distanceThreshold,
                                                   GeometryArrayDatum.N);
    return distanceMap;
  }
}
