/*
 * Expression node that looks up its name in the variable table and evaluates the stored
 * expression.
 */
package unnamed;

import java.util.Hashtable;

public final class VariableExpression implements Expression {

	public String varName;

	public VariableExpression(String name) {
		varName = name;
	}

	public final double evaluate(Hashtable hashtable) {
		// The stored expression is evaluated against the same table, so it may itself refer to
		// other variables.
		Expression expr = (Expression) hashtable.get(varName);
		// A missing name raises an AppError that names the variable.
		if (expr == null) {
			throw new AppError(new StringBuffer().append("'variable '").append(varName).append("' is not defined").toString());
		}
		return expr.evaluate(hashtable);
	}
}
