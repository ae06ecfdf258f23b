package norterex;

/**
 * A {@link Resolver} failed to look up a value; the cause is the failure of the underlying store.
 */
public class ResolveException extends Exception {
	/**
	 * The detail message becomes cause.toString(), or null for a null cause.
	 */
	public ResolveException(Exception cause) {
		super(cause);
	}
}
