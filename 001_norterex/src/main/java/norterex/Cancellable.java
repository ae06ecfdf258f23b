/*
 * Single-method cancellation check; NOT_CANCELLED is a shared instance that always answers false.
 */
package norterex;

public interface Cancellable {

	public static final Cancellable NOT_CANCELLED = () -> false;

	boolean isCancelled();

}
