package seldetro.lang;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the shape parameters of the variables of a run.
 */
public class AttributesProvider {
    private final LinkedHashMap<String, Double> params = new LinkedHashMap<String, Double>();

    void addParams(String variable, Map<String, Double> values) {
        for (Map.Entry<String, Double> e : values.entrySet()) {
            params.put(variable + "." + e.getKey(), e.getValue());
        }
    }

    /** Maps "variable.parameter" to its value, in the order recorded. */
    public LinkedHashMap<String, Double> getFlattenedParams() {
        return params;
    }
}
