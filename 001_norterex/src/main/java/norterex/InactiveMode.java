/*
 * Both thread checks are empty, so calls through INACTIVE check nothing.
 */
package norterex;

class InactiveMode implements ActivationMode {
	@Override
	public void checkUiThread() {
	}

	@Override
	public void checkBackgroundThread() {
	}
}
