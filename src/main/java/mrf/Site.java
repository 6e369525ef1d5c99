package mrf;

/**
 * A site of the random field; its variables are what a potential moves.
 */
public interface Site {
  Object getVariables();
}
