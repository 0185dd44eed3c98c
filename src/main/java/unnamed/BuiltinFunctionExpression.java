/*
 * Expression node that evaluates its argument and then applies the function chosen by functionId.
 * Id 8 returns Math.abs and id 15 returns MathFunctions.sign, while ids 0–7, 9–14 and 16–19 raise
 * an AppError saying the function needs the full version.
 */
package unnamed;

import java.util.Hashtable;

public final class BuiltinFunctionExpression implements Expression {

	private final ExpressionParser owner;
    public int functionId;
	public Expression argument;

	public final double evaluate(Hashtable hashtable) {
        // The argument is evaluated before the id is checked, so an error inside it, such as an
        // undefined variable, is raised even for ids that would be rejected.
        double val = argument.evaluate(hashtable);
        switch(functionId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // The function name in the message is read from the parser's identifier field at
                // the moment of the throw.
                throw new AppError(new StringBuffer().append("'function '").append(owner.identifier)
                        .append("' is available only in the full version'").toString());

            case 8:
                return Math.abs(val);

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                throw new AppError(new StringBuffer().append("'function '").append(owner.identifier)
                        .append("' is available only in the full version'").toString());

            case 15:
                return MathFunctions.sign(val);

            case 16:
            case 17:
            case 18:
            case 19:
                // Unlike the other rejected ids, this message carries no function name.
                throw new AppError("' is available only in the full version'");

        }
        // Any id outside 0–19 reaches this line.
        throw new AppError("'Invalid builtin function");
    }

	public BuiltinFunctionExpression(ExpressionParser e, int fnId, Expression arg) {
        owner = e;
		functionId = fnId;
		argument = arg;
	}
}
