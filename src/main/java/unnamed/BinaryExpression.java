/*
 * Abstract base for expression nodes with a left and a right operand.
 */
package unnamed;

import java.util.Hashtable;

public abstract class BinaryExpression implements Expression {

	public Expression right;
	public Expression left;

    public abstract double evaluate(Hashtable hashtable);
}
