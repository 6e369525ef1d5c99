package seldetro.lang;

/**
 * A named variable of a method. subType 0 holds a number (a Double); 5 a shape of the method's
 * scene, 6 a shape value outside the scene, both as a VariableSymbol.
 */
public class Variable {
    public String name;
    public int subType;
    public Object value;

    public Variable(String name, int subType) {
        this.name = name;
        this.subType = subType;
    }
}
