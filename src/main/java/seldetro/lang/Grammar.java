/*
 * Loads a shape grammar from text and runs it. load tokenizes the file and parses it by recursive
 * descent into a name and methods, each a list of statements holding expression trees. run reads
 * numbers for the first method's parameters from the input, stores them in a new root group, and
 * invokes that method. That method's statements build child groups and call other methods by name.
 * The attributes provider, if set, is reached by every call through RuntimeTarget, and the root
 * group stays available after the run.
 */
package seldetro.lang;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import seldetro.shapes.PrimitiveGroup;

/**
 * A shape grammar: its name and methods, the first of which is the start.
 */
public class Grammar {
    private String name;
    private final List<Method> methods = new ArrayList<Method>();
    AttributesProvider provider;
    private PrimitiveGroup root;

    public static Grammar load(String path, PrintWriter out) throws IOException, PSMRuntimeError {
        try (Reader reader = new FileReader(path)) {
            Grammar g = new Parser(reader).grammar();
            out.println("Loaded grammar '" + g.name + "' with " + g.methods.size() + " methods from " + path);
            return g;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Linear search by name: with duplicate names the first method wins, and null means there is
     * no such method.
     */
    Method getMethod(String methodName) {
        for (Method m : methods) {
            if (m.name.equals(methodName)) {
                return m;
            }
        }
        return null;
    }

    public void setAttributesProvider(AttributesProvider provider) {
        this.provider = provider;
    }

    /** Reads the start method's arguments from in, then runs it in a new root group. */
    public void run(InputStream in, PrintWriter out) throws PSMRuntimeError {
        Method start = methods.get(0);
        // A fresh root per run replaces the group of any earlier run.
        root = new PrimitiveGroup(start.name, true);
        // Locale.ROOT makes the scanner read a dot as the decimal point whatever the default
        // locale, so 2.5 is read as two and a half.
        Scanner scanner = new Scanner(in).useLocale(Locale.ROOT);
        for (String p : start.params) {
            // One number per parameter, in order; running out, or meeting a non-number, stops the
            // run before the method starts.
            if (!scanner.hasNextDouble()) {
                throw new PSMRuntimeError(start.line, "missing input number for '" + p + "' of " + start.name);
            }
            root.getShapeParams().put(p, scanner.nextDouble());
        }
        start.invoke(this, root, in, out);
    }

    public PrimitiveGroup getRootPrimitive() {
        return root;
    }

    /** Recursive descent over the tokens that a StreamTokenizer reads. */
    private static class Parser {
        /**
         * All tokens are read up front as arrays of type, string, number and line, so the parser
         * can step back and forth with pos.
         */
        private final List<Object[]> tokens = new ArrayList<Object[]>();
        private int pos;
        private int ttype;
        private String sval;
        private double nval;
        private int line;
        private Set<String> shapes;

        Parser(Reader reader) throws IOException {
            StreamTokenizer st = new StreamTokenizer(reader);
            // '/' and '-' are made ordinary so they come out as operator tokens; by default
            // StreamTokenizer treats '/' as a comment start and '-' as part of a number.
            st.ordinaryChar('/');
            st.ordinaryChar('-');
            st.slashSlashComments(true);
            st.wordChars('_', '_');
            // The end-of-file token is stored too, so the list is never empty.
            do {
                st.nextToken();
                tokens.add(new Object[] {st.ttype, st.sval, st.nval, st.lineno()});
            } while (st.ttype != StreamTokenizer.TT_EOF);
        }

        /** Moves to the next token and returns its type. */
        private int next() {
            // pos may run past the end, so the index is clamped to the final end-of-file token,
            // and reading on keeps returning end of file.
            Object[] t = tokens.get(Math.min(pos++, tokens.size() - 1));
            ttype = (Integer) t[0];
            sval = (String) t[1];
            nval = (Double) t[2];
            line = (Integer) t[3];
            return ttype;
        }

        /**
         * Undoes one next; the current-token fields keep their values until the next call to next.
         */
        private void pushBack() {
            pos--;
        }

        /** The type of the token after the current one. */
        private int peek() {
            // pos already points past the current token, so this reads the following token without
            // moving.
            return (Integer) tokens.get(Math.min(pos, tokens.size() - 1))[0];
        }

        private PSMRuntimeError error(String expected) {
            // Describes the current token for the message: end of file, a number, a word or quoted
            // text, or a single character such as ';'.
            String found = ttype == StreamTokenizer.TT_EOF ? "end of file"
                    : ttype == StreamTokenizer.TT_NUMBER ? String.valueOf(nval)
                    : sval != null ? sval : String.valueOf((char) ttype);
            return new PSMRuntimeError(line, "syntax error: expected " + expected + " but found " + found);
        }

        private void expect(char c) throws PSMRuntimeError {
            if (next() != c) {
                throw error("'" + c + "'");
            }
        }

        private String word() throws PSMRuntimeError {
            if (next() != StreamTokenizer.TT_WORD) {
                throw error("a name");
            }
            return sval;
        }

        private String string(String... allowed) throws PSMRuntimeError {
            // Takes a quoted string and compares it case-insensitively against the lowercase
            // choices, but returns it as written.
            if (next() != '"' || !Arrays.asList(allowed).contains(sval.toLowerCase())) {
                throw error("one of " + Arrays.toString(allowed));
            }
            return sval;
        }

        Grammar grammar() throws PSMRuntimeError {
            Grammar g = new Grammar();
            // A grammar is 'grammar NAME;' followed by one or more methods; a file with no methods
            // is rejected.
            if (!"grammar".equals(word())) {
                throw error("'grammar'");
            }
            g.name = word();
            expect(';');
            while (next() != StreamTokenizer.TT_EOF) {
                if (ttype != StreamTokenizer.TT_WORD || !sval.equals("method")) {
                    throw error("'method'");
                }
                g.methods.add(method());
            }
            if (g.methods.isEmpty()) {
                throw error("'method'");
            }
            return g;
        }

        private Method method() throws PSMRuntimeError {
            Method m = new Method(word(), line);
            expect('(');
            // An empty '()' is allowed; otherwise names are separated by commas, and the token
            // after the last name must be ')'.
            if (next() != ')') {
                pushBack();
                do {
                    m.params.add(word());
                } while (next() == ',');
                pushBack();
                expect(')');
            }
            expect('{');
            // Shape names declared with 'Shape' are tracked per method, so geometricBoolean can
            // tell whether its target was declared earlier in this method.
            shapes = new HashSet<String>();
            while (next() != '}') {
                pushBack();
                m.statements.add(statement());
            }
            return m;
        }

        private Statement statement() throws PSMRuntimeError {
            String first = word();
            int statementLine = line;
            Statement s;
            if (first.equals("translate") || first.equals("rotate") || first.equals("scale")) {
                StatementTransform t = new StatementTransform();
                t.op = first;
                expect('(');
                t.target = new VariableExpression(new Variable(word(), 0));
                t.target.line = line;
                expect(',');
                // scale takes one factor; translate and rotate take three values.
                t.args = arguments(first.equals("scale") ? 1 : 3);
                s = t;
            } else {
                boolean declared = first.equals("Shape");
                String name = declared ? word() : first;
                expect('=');
                s = assignment(name, declared);
            }
            s.line = statementLine;
            expect(';');
            return s;
        }

        private StatementAssign assignment(String name, boolean declared) throws PSMRuntimeError {
            StatementAssign s = new StatementAssign();
            if (declared) {
                shapes.add(name);
            }
            // Subtype 5 for 'Shape NAME = ...' and 6 for a plain 'NAME = ...'; a number assignment
            // later resets it to 0.
            s.myVar = new Variable(name, declared ? 5 : 6);
            // A word followed by '(' is a call; a lone word such as 'w' is parsed as an expression
            // instead.
            if (next() == StreamTokenizer.TT_WORD && peek() == '(') {
                s.call = sval;
                expect('(');
                if (s.call.equals("geometricBoolean")) {
                    // A name declared earlier gives 5, so both 'Shape C = ...' and a later plain
                    // 'C = ...' after 'Shape C' are scene shapes.
                    s.myVar.subType = shapes.contains(name) ? 5 : 6;
                    s.arrExp = new ArrayList<Expression>();
                    for (int i = 0; i < 2; i++) {
                        VariableExpression operand = new VariableExpression(new Variable(word(), 0));
                        operand.line = line;
                        s.arrExp.add(operand);
                        expect(',');
                    }
                    s.booleanOp = string("+", "-", "&&");
                    expect(',');
                    s.booleanMode = string("show", "inherit", "hide");
                    expect(')');
                } else {
                    // box needs exactly three arguments; any other call takes any count, which is
                    // checked against the method when it runs.
                    s.arrExp = arguments(s.call.equals("box") ? 3 : -1);
                }
                return s;
            }
            // A declaration must be a call; only an undeclared name can take a number.
            if (declared) {
                throw error("box(...), a method call or geometricBoolean(...)");
            }
            pushBack();
            s.myVar.subType = 0;
            s.sExp = expression();
            return s;
        }

        /** The arguments up to the closing parenthesis; count -1 takes any number. */
        private List<Expression> arguments(int count) throws PSMRuntimeError {
            List<Expression> args = new ArrayList<Expression>();
            if (next() != ')') {
                pushBack();
                do {
                    args.add(expression());
                } while (next() == ',');
                // The loop ends at the first token that is not a comma, and that token must be
                // ')'.
                if (ttype != ')') {
                    throw error("')'");
                }
            }
            if (count >= 0 && args.size() != count) {
                throw error(count + " arguments");
            }
            return args;
        }

        /**
         * expression handles + and -, term * and /, and factor numbers, names, unary minus and
         * parentheses. The loops build left-associative trees, so 8 - 3 - 2 is (8 - 3) - 2 = 3.
         */
        private Expression expression() throws PSMRuntimeError {
            Expression e = term();
            while (next() == '+' || ttype == '-') {
                e = new Expression((char) ttype, e, term());
            }
            // The token that ended the loop belongs to the caller, so it is pushed back.
            pushBack();
            return e;
        }

        private Expression term() throws PSMRuntimeError {
            Expression e = factor();
            while (next() == '*' || ttype == '/') {
                e = new Expression((char) ttype, e, factor());
            }
            pushBack();
            return e;
        }

        private Expression factor() throws PSMRuntimeError {
            switch (next()) {
                case StreamTokenizer.TT_NUMBER:
                    return new Expression(nval);
                case StreamTokenizer.TT_WORD:
                    VariableExpression v = new VariableExpression(new Variable(sval, 0));
                    v.line = line;
                    return v;
                case '-':
                    // Unary minus takes a single factor, so -2*3 parses as (-2)*3.
                    return new Expression('n', factor(), null);
                case '(':
                    Expression e = expression();
                    expect(')');
                    return e;
                default:
                    throw error("a number or a name");
            }
        }
    }
}
