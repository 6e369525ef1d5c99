package mrf;

/**
 * Tells that the data of a generator changed.
 */
public class DataGeneratorEvent {
  private final DataGenerator dataGenerator;

  public DataGeneratorEvent(DataGenerator dataGenerator){
    this.dataGenerator = dataGenerator;
  }

  public DataGenerator getDataGenerator(){
    return dataGenerator;
  }
}
