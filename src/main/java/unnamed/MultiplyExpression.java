/*
 * Multiplies the values of two subexpressions, evaluated left then right against the same variable
 * table passed in.
 */
package unnamed;

import java.util.Hashtable;

public final class MultiplyExpression extends BinaryExpression {

	public MultiplyExpression(Expression left, Expression right) {
		this.left = left;
		this.right = right;
	}

	public final double evaluate(Hashtable hashtable) {
		return left.evaluate(hashtable) * right.evaluate(hashtable);
	}
}
