/*
 * Adds the values of two subexpressions, both evaluated against one shared variable table, left
 * first.
 */
package unnamed;

import java.util.Hashtable;

public final class AddExpression extends BinaryExpression {

	public AddExpression(Expression left, Expression right) {
		this.left = left;
		this.right = right;
	}

	public final double evaluate(Hashtable hashtable) {
		return left.evaluate(hashtable) + right.evaluate(hashtable);
	}
}
