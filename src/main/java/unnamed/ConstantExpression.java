/*
 * Expression leaf holding a fixed number; evaluate ignores the variable table, and the parser
 * passed to the constructor is not kept.
 */
package unnamed;

import java.util.Hashtable;

public final class ConstantExpression implements Expression {

        public double value;

	public ConstantExpression(ExpressionParser exprParse, double value) {
            this.value = value;
	}

	public final double evaluate(Hashtable hashtable) {
            return value;
	}
}
