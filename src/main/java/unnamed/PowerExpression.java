/*
 * Raises the left value to the right value through MathFunctions.power, evaluating both operands
 * against the same variable table.
 */
package unnamed;

import java.util.Hashtable;

public final class PowerExpression extends BinaryExpression {

	public PowerExpression(Expression left, Expression right) {
		this.left = left;
		this.right = right;
	}

	public final double evaluate(Hashtable hashtable) {
		return MathFunctions.power(left.evaluate(hashtable), right.evaluate(hashtable));
	}
}
