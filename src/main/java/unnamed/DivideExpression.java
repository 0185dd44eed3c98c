/*
 * Divides the left value by the right; double division by zero gives infinity or NaN, never an
 * exception.
 */
package unnamed;

import java.util.Hashtable;

public final class DivideExpression extends BinaryExpression {

	public DivideExpression(Expression left, Expression right) {
		this.left = left;
		this.right = right;
	}

	public final double evaluate(Hashtable hashtable) {
		return left.evaluate(hashtable) / right.evaluate(hashtable);
	}
}
