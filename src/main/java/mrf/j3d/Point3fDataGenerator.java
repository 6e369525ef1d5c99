/*
 * Holds a set of point data drawn as a coloured point shape, a list of listeners told of data
 * changes, and two lists of data potentials, active and inactive. Potentials move between the
 * lists by name: a zero coefficient deactivates one and a nonzero one reactivates it. Adding or
 * removing a potential that needs curvature switches the static MRFMeshGraphNode.computeCurvatures
 * flag. Selection colouring writes three floats per point into the updater's colour array and then
 * calls updateData. Subclasses supply the data, size, shapeBG and the shape and point array, which
 * must be set before the colouring or appearance methods run.
 */
package mrf.j3d;

import datastructures.j3d.surface.DynamicIndexedGeometryArrayUpdater;
import datastructures.j3d.surface.DynamicIndexedPointArray;
import datastructures.j3d.surface.DynamicShape3D;

import graph.MRFMeshGraphNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import mrf.DataGenerator;
import mrf.DataGeneratorEvent;
import mrf.DataGeneratorListener;
import mrf.DataPotential;
import mrf.Datum;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.IndexedGeometryArray;
import org.jogamp.java3d.PointAttributes;

public abstract class Point3fDataGenerator implements DataGenerator{

  //TODO : these guys should go into a more genral subclass...eg AnimatedData, or similar
  BranchGroup shapeBG;

  //abstract methods
  public abstract Datum[] getData();
  /** The number of elements in the data set.
   */
  public abstract int size();
  public abstract Datum getDatum(int index);

  /**
   * Both stay null until a subclass assigns them; resetSelection, selectData and setAppearance
   * dereference them.
   */
  DynamicShape3D shape = null;
  DynamicIndexedPointArray igeom = null;
  public Point3fDataGenerator( ){

  }

  /**
   * Raw list of DataGeneratorListener; nothing stops duplicates, so a listener added twice gets
   * two events, and one removal takes out only its first occurrence.
   */
  ArrayList dataListeners = new ArrayList();

  //TODO : listeners are told of a data change, but the shapes are not updated yet
  public void addDataListener(DataGeneratorListener listener){
    dataListeners.add(listener);
  }


  public void removeDataListener(DataGeneratorListener listener){
    dataListeners.remove(listener);
  }

  /**
   * Each listener gets its own new event whose source is this generator; setsize is not passed on.
   */
  public void fireDataChangedEvent(int setsize){
    Iterator listenerIter = dataListeners.iterator();
    while(listenerIter.hasNext()){
      ((DataGeneratorListener)listenerIter.next()).dataChangedEvent(new DataGeneratorEvent(this));
    }
  }





  /**
   * setDataPotentialCoefficient and removeDataPotential move potentials between these two public
   * lists by name.
   */
  public ArrayList dataPotentials = new ArrayList();
  public ArrayList inactiveDataPotentials = new ArrayList();

  public Collection getDataPotentials(){
    return dataPotentials;
  }
  public void addDataPotential(DataPotential potential){
    //possible bug : what if the curve -> nocurve or nocurve -> curve check
    //for the soft constraints...?



    dataPotentials.add(potential);
    if (potential.requiresCurvature()){
      // The flag is static, so it applies to every mesh node; it goes back to false only when
      // removal leaves no active potential needing curvature.
      MRFMeshGraphNode.computeCurvatures = true;
    }

  }
  public void removeDataPotential(String potentialName){
    DataPotential removePotential = null;
    Iterator dataPotentialIter   = dataPotentials.iterator();
    while(dataPotentialIter.hasNext()){
      DataPotential thisPotential = (DataPotential)dataPotentialIter.next();
      if (thisPotential.getName().equals(potentialName)){
	//check curvature stuff
	removePotential = thisPotential;
	// Removing through the iterator keeps the loop valid, and the loop goes on, so every active
	// potential with this name is moved to the inactive list.
	dataPotentialIter.remove();
	inactiveDataPotentials.add(removePotential);
	System.out.println("Put data potential "+removePotential.getName()+" into INACTIVE status.");

	// hasCurvaturePotentials scans only the active list, which no longer holds this potential.
	if (removePotential.requiresCurvature() && !hasCurvaturePotentials()){
	  MRFMeshGraphNode.computeCurvatures = false;
	}
      }
    }
  }

  public void setDataPotentialCoefficient(String potentialName,
					  float coeffValue){
    //active or inactive?
    DataPotential thisPotential = getPotential(potentialName);
    if (thisPotential != null){
      //active
      thisPotential.setCoefficient(coeffValue);
      // The zero is stored before deactivation; reactivation later overwrites it with the new
      // nonzero value.
      if (coeffValue == 0.0f){
	//deactivate it...
	removeDataPotential(thisPotential.getName());
      }
    }
    else {
      //is it 0? then no point doing anything...
      if (coeffValue != 0.0f){
	//maybe it's inactive
	Iterator dataPotentialIter = inactiveDataPotentials.iterator();
	while(dataPotentialIter.hasNext()){
	  thisPotential = (DataPotential)dataPotentialIter.next();
	  if (thisPotential.getName().equals(potentialName)){
	    //we need to activate this potential
	    thisPotential.setCoefficient(coeffValue);
	    // Taken out of the inactive list before being added back, and the break stops after the
	    // first match of that name.
	    dataPotentialIter.remove();
	    addDataPotential(thisPotential); //activate it
	    System.out.println("Put potential "+thisPotential.getName()+" into ACTIVE status.");
	    break;
	  }
	}
      }
    }
  }

  private boolean hasCurvaturePotentials(){
    Iterator dataPotentialIter = dataPotentials.iterator();
    while(dataPotentialIter.hasNext()){
      DataPotential thisPotential = (DataPotential)dataPotentialIter.next();
      if (thisPotential.requiresCurvature()){
	return true;
      }
    }
    return false;
  }

  /**
   * Searches only the active list, so an inactive potential also yields null, which sends
   * setDataPotentialCoefficient on to search the inactive list.
   */
  public DataPotential getPotential(String potentialName){
    Iterator dataPotentialIter   = dataPotentials.iterator();
    while(dataPotentialIter.hasNext()){
      DataPotential thisPotential = (DataPotential)dataPotentialIter.next();
      if (thisPotential.getName().equals(potentialName)){
	return thisPotential;
      }
    }
    return null;
  }


  public BranchGroup getShapeBranchGroup(){
    return shapeBG;
  }


  public void resetSelection(){

    DynamicIndexedGeometryArrayUpdater geometryUpdater = igeom.getGeometryUpdater();
    IndexedGeometryArray byRefGeometry = igeom.getGeometry();
    float[] updateColors = geometryUpdater.updateColors;

    // Point i owns colour entries 3i to 3i+2, so point 2 uses entries 6, 7 and 8; every point from
    // 0 to size()-1 becomes red (1,0,0).
    for (int i = 0; i <  size(); i++) {
      //colors
      int offset = i*3;
      updateColors[offset+0] = 1.0f;
      updateColors[offset+1] = 0.0f;
      updateColors[offset+2] = 0.0f;
    }

    // Plain assignment, so only the colour flag is set and any earlier flags are replaced.
    geometryUpdater.updateFlags = DynamicIndexedGeometryArrayUpdater.UPDATE_COLORS;
    //now call the update
    byRefGeometry.updateData(geometryUpdater);

  }

  public void resetStandardDeviation(){
    for(int i = 0; i < size(); i++){
      GeometryArrayDatum datum = (GeometryArrayDatum)getDatum(i);
      // With 1.0E7 the radius used by the octree search, twice the standard deviation, becomes
      // 2.0E7.
      datum.setStandardDeviation(1.0E7f);
    }
  }

 /**
  * Indices are Integer objects and each listed point turns green (0,1,0); points not listed keep
  * their colour, so resetSelection is needed first to clear an earlier selection.
  */
 public void selectData(Collection indices){

   DynamicIndexedGeometryArrayUpdater geometryUpdater = igeom.getGeometryUpdater();
   IndexedGeometryArray byRefGeometry = igeom.getGeometry();
   float[] updateColors = geometryUpdater.updateColors;

   Iterator indexIter = indices.iterator();
   while(indexIter.hasNext()){
     int i = ((Integer)indexIter.next()).intValue();
     //colors
      int offset = i*3;
      updateColors[offset+0] = 0.0f;
      updateColors[offset+1] = 1.0f;
      updateColors[offset+2] = 0.0f;
   }
   geometryUpdater.updateFlags = DynamicIndexedGeometryArrayUpdater.UPDATE_COLORS;
    //now call the update
   byRefGeometry.updateData(geometryUpdater);



 }

  public void setAppearance(Appearance appearance){
    if (appearance != null){
      shape.setAppearance(appearance );
    }
    else{
      // A null appearance leads to one recursive call with the default, which is never null.
      setAppearance(getDefaultShape3DDataAppearance());
    }
  }

  Appearance getDefaultShape3DDataAppearance(){
    Appearance appearance = new Appearance();
    PointAttributes pointattr = new PointAttributes();
    // These capabilities let the point size be read and changed after the shape is live; the
    // starting size is 3.
    pointattr.setCapability(PointAttributes.ALLOW_SIZE_READ);
    pointattr.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
    pointattr.setPointSize(3);
    appearance.setPointAttributes(pointattr);
    return appearance;
  }


}
