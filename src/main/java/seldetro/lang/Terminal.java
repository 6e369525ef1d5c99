package seldetro.lang;

import org.jogamp.java3d.Node;

/**
 * A shape value held by a single Java 3D node.
 */
public class Terminal extends VariableSymbol {
    public Node shape;

    @Override
    public boolean isTerminal() {
        return true;
    }
}
