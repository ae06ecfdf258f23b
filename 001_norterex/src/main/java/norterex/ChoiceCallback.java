/*
 * Adapts two Runnables to the option listener: the resetCache hook runs the first and the onCancel
 * hook runs the second.
 */
package norterex;

class ChoiceCallback extends AbstractOptionListener {
	final Runnable onFirstChoice;
	final Runnable onSecondChoice;

	ChoiceCallback( Runnable onFirstChoice, Runnable onSecondChoice ) {
		this.onFirstChoice = onFirstChoice;
		this.onSecondChoice = onSecondChoice;
	}

	@Override
	protected void resetCache() {
		onFirstChoice.run();
	}

	@Override
	protected void onCancel() {
		onSecondChoice.run();
	}
}
