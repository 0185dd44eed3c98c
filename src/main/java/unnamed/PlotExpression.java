package unnamed;

import java.util.Hashtable;

/**
 * plot(start, end, function [, step]); ScriptCanvas.plotFunction evaluates the bounds itself, step null means
 * 200 intervals.
 */
public final class PlotExpression implements Expression {

	public Expression start, end, step;

	/**
	 * Always yields 0 without evaluating anything: the function argument is an unbound name.
	 */
	public final double evaluate(Hashtable hashtable) {
		return 0.0;
	}
}
