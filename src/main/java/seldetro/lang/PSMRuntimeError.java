package seldetro.lang;

/**
 * An error in a grammar, found while loading or running it; the message names the line.
 */
public class PSMRuntimeError extends Exception {

    public PSMRuntimeError(int line, String message) {
        super("Line " + line + ": " + message);
    }
}
