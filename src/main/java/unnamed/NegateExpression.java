/*
 * Unary node whose evaluate returns the negated result of its operand, evaluated against the same
 * variable table.
 */
package unnamed;

import java.util.Hashtable;

public final class NegateExpression extends UnaryExpression {

        public final double evaluate(Hashtable hashtable) {
                return -operand.evaluate(hashtable);
        }

        public NegateExpression(Expression expr) {
                operand = expr;
        }
}
