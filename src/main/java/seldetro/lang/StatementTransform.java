/*
 * Changes the transform of the group a shape variable holds. It builds one translation, Euler
 * rotation or uniform scale from the evaluated arguments. That transform is multiplied on the left
 * of the group's current transform, so the new step applies after earlier ones.
 */
package seldetro.lang;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Vector3d;

import seldetro.shapes.PrimitiveGroup;

/**
 * translate(NAME, x, y, z), rotate(NAME, ax, ay, az) in degrees or scale(NAME, s), applied after
 * the transform the shape's group already has.
 */
public class StatementTransform extends Statement {
    String op;
    VariableExpression target;
    List<Expression> args;

    @Override
    public void execute(RuntimeTarget pgm, InputStream in, PrintWriter out) throws PSMRuntimeError {
        PrimitiveGroup group = ((NonTerminal) target.symbolValue(pgm)).getPrimitive();
        Transform3D t = new Transform3D();
        if (op.equals("scale")) {
            t.setScale(args.get(0).value(pgm));
        } else {
            Vector3d v = new Vector3d(args.get(0).value(pgm), args.get(1).value(pgm), args.get(2).value(pgm));
            if (op.equals("translate")) {
                t.setTranslation(v);
            } else {
                // Degrees to radians: rotate(S, 90, 0, 0) gives pi/2 about x.
                v.scale(Math.PI / 180);
                t.setEuler(v);
            }
        }
        Transform3D current = new Transform3D();
        group.getTransform(current);
        t.mul(current);
        group.setTransform(t);
    }
}
