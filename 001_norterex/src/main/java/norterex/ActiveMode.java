/*
 * Maps the UI-thread check to DisplayManager.checkSwtThread and the background check to
 * DisplayManager.checkNotSwtThread.
 */
package norterex;

class ActiveMode implements ActivationMode {
	@Override
	public void checkUiThread() {
		DisplayManager.checkSwtThread();
	}

	@Override
	public void checkBackgroundThread() {
		DisplayManager.checkNotSwtThread();
	}
}
