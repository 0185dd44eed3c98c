/*
 * Unchecked Error subclass that carries only the message given to its constructor.
 */
package unnamed;

public final class AppError extends Error {

	public AppError(String string) {
		super(string);
	}
}
