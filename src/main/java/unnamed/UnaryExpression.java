/*
 * Abstract base for expression nodes with a single operand.
 */
package unnamed;

import java.util.Hashtable;

public abstract class UnaryExpression implements Expression {

	public Expression operand;

    public abstract double evaluate(Hashtable hashtable);
}
