package datastructures;

/**
 * exp(x) sampled at size points from min to max.
 */
public class ExponentialLookupTable {
    final double[] table;

    public ExponentialLookupTable(int size, double min, double max) {
        table = new double[size];
        for (int i = 0; i < size; i++) {
            table[i] = Math.exp(min + i * (max - min) / (size - 1));
        }
    }
}
