/*
 * Base of parsed statements, run in order by Method.invoke; line is used in error messages.
 */
package seldetro.lang;

import java.io.InputStream;
import java.io.PrintWriter;

public abstract class Statement {
    public int line;

    public abstract void execute(RuntimeTarget pgm, InputStream in, PrintWriter out) throws PSMRuntimeError;
}
