/*
 * A single cancellation check; the check in NO_OP never throws.
 */
package norterex;

public interface Defaults {
	Defaults NO_OP = () -> {};

	void checkCancelled() throws Cancellation;
}
