package mrf;

/**
 * One element of a data set.
 */
public interface Datum {
}
