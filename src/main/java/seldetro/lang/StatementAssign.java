/*
 * Runs one assignment in a method call. A number expression is evaluated and stored, and
 * geometricBoolean is handed to GeometricBoolean. box and method calls create a group, bind it to
 * the variable as a NonTerminal, and record its parameters. A declared shape's group is added as a
 * child of the calling method's current group. For a method call the callee then runs with the new
 * group, so its own declared shapes nest under it.
 */
package seldetro.lang;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import seldetro.shapes.BoxGroup;
import seldetro.shapes.PrimitiveGroup;

/**
 * NAME = number, box(...), METHOD(...) or geometricBoolean(A, B, "OP", "MODE").
 */
public class StatementAssign extends Statement {
    public Variable myVar;
    /** The operands of geometricBoolean, or the arguments of box or a method call. */
    public List<Expression> arrExp;
    /** The number assigned, when call is null. */
    public Expression sExp;
    /** "box", "geometricBoolean", a method's name, or null for a number. */
    String call;
    public String booleanOp;
    public String booleanMode;

    @Override
    public void execute(RuntimeTarget pgm, InputStream in, PrintWriter out) throws PSMRuntimeError {
        if (call == null) {
            myVar.value = sExp.value(pgm);
            pgm.addVariable(myVar);
            return;
        }
        if (call.equals("geometricBoolean")) {
            GeometricBoolean.doBoolean(this, pgm, in, out);
            return;
        }
        double[] args = new double[arrExp.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = arrExp.get(i).value(pgm);
        }
        Method method = null;
        PrimitiveGroup group;
        if (call.equals("box")) {
            group = new BoxGroup(myVar.name, args[0], args[1], args[2]);
        } else {
            method = pgm.getGrammar().getMethod(call);
            if (method == null) {
                throw new PSMRuntimeError(line, "unknown name '" + call + "'");
            }
            if (method.params.size() != args.length) {
                throw new PSMRuntimeError(line, call + " takes " + method.params.size() + " arguments");
            }
            group = new PrimitiveGroup(myVar.name, true);
            for (int i = 0; i < args.length; i++) {
                group.getShapeParams().put(method.params.get(i), args[i]);
            }
        }
        // Only declared shapes (subtype 5) join the scene tree under the current group; a subtype
        // 6 group stays bound to the variable only.
        if (myVar.subType == 5) {
            pgm.getMethod().myPrimitive.addChild(group);
        }
        NonTerminal symbol = new NonTerminal(myVar.name);
        symbol.subType = myVar.subType;
        symbol.setPrimitive(group);
        pgm.setVariable(myVar, symbol);
        pgm.addVarParams(myVar, group.getShapeParams());
        // The callee runs after the variable is bound and recorded, with the new group as its
        // current group and its parameters read from the group's shape parameters.
        if (method != null) {
            method.invoke(pgm.getGrammar(), group, in, out);
        }
    }
}
