/*
 * Expression node that stores an array of argument expressions; its evaluate returns 0.0 without
 * evaluating them.
 */
package unnamed;

import java.util.Hashtable;

public final class ListExpression implements Expression {

	public Expression[] args;

    public final double evaluate(Hashtable hashtable) {
		return 0.0;
	}

	public ListExpression(Expression[] expr) {
		this.args = expr;
	}
}
