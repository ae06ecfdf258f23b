/*
 * ACTIVE hands both thread checks to DisplayManager, while INACTIVE makes them no-ops.
 */
package norterex;

public interface ActivationMode {
	ActivationMode ACTIVE = new ActiveMode();
	ActivationMode INACTIVE = new InactiveMode();

	void checkUiThread();

	void checkBackgroundThread();
}
