package mrf.j3d;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.Vector;

import mrf.Site;

/**
 * Links each site to the data points near it, weighting each link by a Gaussian of its distance.
 */
public abstract class Point3fDataCliqueGenerator {

  /** A data point linked to a site, and the weight of its pull. */
  public class SiteToDataElement {
    public GeometryArrayDatum datum;
    public float gradientScale;
  }

  Point3fDataGenerator dataSource;
  Map siteToDataElements = new HashMap();

  public Point3fDataCliqueGenerator(Point3fDataGenerator dataSource){
    this.dataSource = dataSource;
  }

  /**
   * For each datum, the sites its distance map finds get an element with weight
   * exp(-d^2 / (2 s^2)), d the distance and s the datum's standard deviation.
   */
  public void generateCliques(Collection sites){
    siteToDataElements.clear();
    for (int i = 0; i < dataSource.size(); i++){
      GeometryArrayDatum datum = (GeometryArrayDatum)dataSource.getDatum(i);
      float s = datum.getStandardDeviation();
      Iterator entries = computeDistanceMap(datum, sites).entrySet().iterator();
      while (entries.hasNext()){
        Map.Entry entry = (Map.Entry)entries.next();
        float d = ((Float)entry.getKey()).floatValue();
        SiteToDataElement element = new SiteToDataElement();
        element.datum = datum;
        element.gradientScale = (float)Math.exp(-d*d/(2*s*s));
        Vector elements = (Vector)siteToDataElements.get(entry.getValue());
        if (elements == null){
          elements = new Vector();
          siteToDataElements.put(entry.getValue(), elements);
        }
        elements.add(element);
      }
    }
  }

  /** The elements of the site, none when it has none. */
  public Enumeration getSiteToDataElements(Site site){
    Vector elements = (Vector)siteToDataElements.get(site);
    return elements == null ? Collections.emptyEnumeration() : elements.elements();
  }

  public abstract SortedMap computeDistanceMap(GeometryArrayDatum datum, Collection sites);

  public abstract SortedMap computeDistanceMap(Site site, Point3fDataGenerator dataSource);
}
