package mrf;

/**
 * A data potential over the sites of a clique.
 */
public interface CliquePotential extends DataPotential {
  Object computePotentialGradient(Clique c);
  Object computePotentialValue(Clique c, int labelNum);
  int getCliqueType();
  float getCoefficient();
  float getScale();
  void setScale(float value);
}
