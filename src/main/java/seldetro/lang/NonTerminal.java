/*
 * A shape value whose geometry is a PrimitiveGroup; StatementAssign creates one per box or method
 * call, and StatementTransform reads its group.
 */
package seldetro.lang;

import seldetro.shapes.PrimitiveGroup;

/**
 * A shape value held by its group.
 */
public class NonTerminal extends VariableSymbol {
    public PrimitiveGroup primitiveGroup;

    public NonTerminal(String name) {
        this.name = name;
    }

    public PrimitiveGroup getPrimitive() {
        return primitiveGroup;
    }

    public void setPrimitive(PrimitiveGroup primitiveGroup) {
        this.primitiveGroup = primitiveGroup;
    }
}
