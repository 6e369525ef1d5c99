package seldetro.lang;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import seldetro.shapes.PrimitiveGroup;

/**
 * A method of a grammar: its parameters and statements.
 */
public class Method {
    public final String name;
    public final List<String> params = new ArrayList<String>();
    public final List<Statement> statements = new ArrayList<Statement>();
    int line;
    /** The group of the call being executed. */
    public PrimitiveGroup myPrimitive;

    Method(String name, int line) {
        this.name = name;
        this.line = line;
    }

    /** Runs the statements in the given group, whose shape parameters hold the arguments. */
    void invoke(Grammar grammar, PrimitiveGroup group, InputStream in, PrintWriter out) throws PSMRuntimeError {
        PrimitiveGroup caller = myPrimitive;
        myPrimitive = group;
        try {
            RuntimeTarget pgm = new RuntimeTarget(grammar, this);
            for (String p : params) {
                Variable v = new Variable(p, 0);
                v.value = group.getShapeParams().get(p);
                pgm.addVariable(v);
            }
            for (Statement s : statements) {
                s.execute(pgm, in, out);
            }
        } finally {
            myPrimitive = caller;
        }
    }
}
