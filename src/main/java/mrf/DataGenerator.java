package mrf;

/**
 * A data set: its elements and the listeners told of its changes.
 */
public interface DataGenerator {
  Datum[] getData();
  int size();
  Datum getDatum(int index);
  void addDataListener(DataGeneratorListener listener);
  void removeDataListener(DataGeneratorListener listener);
}
