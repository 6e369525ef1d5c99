package seldetro.lang;

/**
 * The value of a shape variable.
 */
public class VariableSymbol {
    public String name;
    public int subType;

    public boolean isTerminal() {
        return false;
    }
}
