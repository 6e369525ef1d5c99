/*
 * Holds one method invocation's variables by name, along with the grammar and method being run.
 * Method.invoke creates one per call, so variables do not carry over between calls. Adding a name
 * again replaces the earlier variable.
 */
package seldetro.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one method call being run: the grammar, the method and its variables.
 */
public class RuntimeTarget {
    private final Grammar grammar;
    private final Method method;
    private final Map<String, Variable> variables = new HashMap<String, Variable>();

    RuntimeTarget(Grammar grammar, Method method) {
        this.grammar = grammar;
        this.method = method;
    }

    public void addVariable(Variable v) {
        variables.put(v.name, v);
    }

    public void setVariable(Variable v, VariableSymbol symbol) {
        v.value = symbol;
        addVariable(v);
    }

    Variable getVariable(String name) {
        return variables.get(name);
    }

    /**
     * Records parameters only when the grammar has an attributes provider; otherwise it does
     * nothing.
     */
    public void addVarParams(Variable v, HashMap<String, Double> params) {
        if (grammar.provider != null) {
            grammar.provider.addParams(v.name, params);
        }
    }

    public Grammar getGrammar() {
        return grammar;
    }

    public Method getMethod() {
        return method;
    }
}
