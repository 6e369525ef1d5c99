/*
 * Evaluates an arithmetic tree built by the grammar parser. value recurses into the children for
 * the four binary operators and the unary 'n', and returns the stored number for a leaf, whose op
 * is the zero char. VariableExpression overrides value to read a number variable from the
 * RuntimeTarget.
 */
package seldetro.lang;

/**
 * A number: a constant, or + - * / of two expressions, or 'n' for the negation of one.
 */
public class Expression {
    int line;
    private double number;
    private char op;
    private Expression left;
    private Expression right;

    Expression() {
    }

    Expression(double number) {
        this.number = number;
    }

    Expression(char op, Expression left, Expression right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public double value(RuntimeTarget pgm) throws PSMRuntimeError {
        switch (op) {
            case '+':
                return left.value(pgm) + right.value(pgm);
            case '-':
                return left.value(pgm) - right.value(pgm);
            case '*':
                return left.value(pgm) * right.value(pgm);
            case '/':
                return left.value(pgm) / right.value(pgm);
            case 'n':
                return -left.value(pgm);
            default:
                return number;
        }
    }
}
