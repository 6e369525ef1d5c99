package seldetro.lang;

/**
 * A name in an expression: a number variable, or a shape as an operand.
 */
public class VariableExpression extends Expression {
    private final Variable variable;

    public VariableExpression(Variable variable) {
        this.variable = variable;
    }

    private Variable lookup(RuntimeTarget pgm) throws PSMRuntimeError {
        Variable v = pgm.getVariable(variable.name);
        if (v == null) {
            throw new PSMRuntimeError(line, "unknown name '" + variable.name + "'");
        }
        return v;
    }

    @Override
    public double value(RuntimeTarget pgm) throws PSMRuntimeError {
        Object value = lookup(pgm).value;
        if (!(value instanceof Double)) {
            throw new PSMRuntimeError(line, "'" + variable.name + "' is not a number");
        }
        return (Double) value;
    }

    public VariableSymbol symbolValue(RuntimeTarget pgm) throws PSMRuntimeError {
        Object value = lookup(pgm).value;
        if (!(value instanceof VariableSymbol)) {
            throw new PSMRuntimeError(line, "'" + variable.name + "' is not a shape");
        }
        return (VariableSymbol) value;
    }

    /** True when the shape is a method group, whose terminal groups are processed one by one. */
    public boolean isTerminalValue(RuntimeTarget pgm) throws PSMRuntimeError {
        VariableSymbol symbol = symbolValue(pgm);
        return symbol instanceof NonTerminal && ((NonTerminal) symbol).getPrimitive().isMethod();
    }

    public String stringValue(RuntimeTarget pgm) {
        return variable.name;
    }
}
