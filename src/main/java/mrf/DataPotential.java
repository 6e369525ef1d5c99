package mrf;

/**
 * A potential of the data term, found by its name and weighted by its coefficient.
 */
public interface DataPotential {
  String getName();
  boolean requiresCurvature();
  void setCoefficient(float value);
}
