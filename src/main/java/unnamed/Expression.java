/*
 * Interface for expression nodes that compute a double from a variable table.
 */
package unnamed;

import java.util.Hashtable;

public interface Expression {

	public abstract double evaluate(Hashtable ht);
}
