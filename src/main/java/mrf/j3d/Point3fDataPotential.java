package mrf.j3d;

import datastructures.ExponentialLookupTable;

import graph.MRFMeshGraphNode;

import java.util.Enumeration;

import mrf.Clique;
import mrf.CliquePotential;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3f;

/**
 * Data term that pulls a mesh site toward the data points linked to it.
 */
public class Point3fDataPotential implements CliquePotential {

  public final static String NAMEBASE = "Point3fDataPotential";

  public String name = null;

  public static final float COEFF_INIT_MIN = 0.0f;
  public static final float COEFF_INIT_VAL = 0.05f;
  public static final float COEFF_INIT_MAX = 1.0f;


  float potentialCoefficient = COEFF_INIT_VAL;
  float scale                = 1.0f;

  Point3fDataCliqueGenerator dataCliques;

public static boolean useLookupTable = false;
private static ExponentialLookupTable expLUT = null;

static{
  // The table is built once at class load, so changing useLookupTable afterwards leaves expLUT as
  // it was.
  if(useLookupTable){
	  expLUT = new ExponentialLookupTable(500000, 0.0, 2.5);
  }
}



public Point3fDataPotential(String name, Point3fDataCliqueGenerator dataCliques){
  // The name is prefixed with NAMEBASE, so "abc" becomes "Point3fDataPotential:abc". Lookups by
  // name must use this full form.
  this.name = NAMEBASE+":"+name;
  this.dataCliques = dataCliques;
  
}

public Object computePotentialGradient(Clique c){

  boolean optVerbose = false;

  Vector3f sumOfGradients = new Vector3f(0.0f, 0.0f, 0.0f);
  Vector3f grad           = new Vector3f();

  // Only the first site of the clique is moved.
  MRFMeshGraphNode site = (MRFMeshGraphNode)c.sites.get(0);

  Point3f sitePt = (Point3f)site.getVariables();

  //hmmmmm this is applying a clique potential TO EACH NODE IN THE CLIQUE based
  //on the weighted gradient of the data potential field

  //also need to scale it down by N -- but for each clique it could vary...so prepare a backup
  //for each neighbour
  int N = 0;

                     //really the 'sites' are enumeration of the data
  Enumeration dataIter = dataCliques.getSiteToDataElements(site);
  while(dataIter.hasMoreElements() && dataIter != null){

    //forall elements x in Data
    Point3fDataCliqueGenerator.SiteToDataElement datumInfo = (Point3fDataCliqueGenerator.SiteToDataElement)dataIter.nextElement();
    GeometryArrayDatum datum = datumInfo.datum;
    Point3f dataPt = datum.getPoint();

    //make it relative to the data point -- it will be pulled in that direction
    grad.set(sitePt);
    // Site minus datum points away from the datum; the negative coefficient below turns it toward
    // the datum.
    grad.sub(dataPt);

    float distance = grad.length();

    if (optVerbose){
      System.out.println("MOVING SITE : "+site+" TO DATA : "+datum+" distanceToDatum = "+distance);
    }

    //okay now we have to scale this wiht +ve or -ve potentialCoefficient
    float weightingCoeff = datumInfo.gradientScale;
    if (weightingCoeff > 1.0f && optVerbose){
      System.out.println("potentialCoefficient = "+potentialCoefficient+" gradientScale = "+datumInfo.gradientScale);
      System.out.println("Weighting term is large = "+weightingCoeff);
      System.out.println("dataDistance = "+distance);
    }

    // With coefficient 0.05 and gradientScale 2, an offset of (1,0,0) contributes (-0.1,0,0).
    float coeff = -potentialCoefficient * weightingCoeff;
    grad.scale(coeff);

    //yay sumOfGradients gives the field of interest
    //since we only want this for each neighbour, scale it when ya accumulate it
    sumOfGradients.add(grad);

    N++;
  }

  //okay now scale the gradient by N before returning it
  if (N > 0){
    // The result is averaged over the data, so (-0.1,0,0) and (-0.3,0,0) give (-0.2,0,0). With no
    // linked data, the zero vector is returned.
    sumOfGradients.scale(1.0f/(N));
  }

  return sumOfGradients;
}

/**
 * Always returns null.
 */
public Object computePotentialValue(Clique c, int labelNum){
  return null;
}
public boolean requiresCurvature(){
  return false;
}

public int getCliqueType(){
  return 0;
}

public float getCoefficient(){
  return potentialCoefficient;
}

public void setCoefficient(float value){
  potentialCoefficient = value;
}

public float getScale(){
  return scale;
}

public void setScale(float value){
  scale = value;
}

public String getName(){
  return name;
}

public String toString(){
   return name;
}

}
