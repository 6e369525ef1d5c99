/*
 * Callback taking an event that tells a generator's data changed.
 */
package mrf;

public interface DataGeneratorListener {
  void dataChangedEvent(DataGeneratorEvent e);
}
