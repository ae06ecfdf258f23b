/*
 * Receives computed diff contents for a ContentCompareUpdater and stores them in its model, but
 * only while the owner is active. Disposal state is read from the owner's disposal condition. Null
 * arguments throw IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CompareResultHandler implements DiffExecutor {

	final ContentCompareUpdater owner;

	CompareResultHandler(ContentCompareUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void submit(@NotNull FileDiff diff, @NotNull RevisionDiffResult result) {
		if(diff == null) {
			reportNullArgument(0);
		}

		if(result == null) {
			reportNullArgument(1);
		}

		// isActive flushes pending UI tasks before checking disposal, so a result that arrives
		// after disposal is discarded.
		if(this.owner.isActive()) {
			this.owner.model.setCompareContents(result, diff);
		}
	}

	@Override
	public boolean isDisposed() {
		return this.owner.disposal.isDisposed();
	}

	private static void reportNullArgument(int i) {
		Object[] objects = new Object[1];
		switch(i) {
			case 1:
				objects[0] = "1";
				break;
			default:
				objects[0] = "0";
				break;
		}
		String message = String.format("Argument %s for @NotNull parameter must not be null", objects);
		throw new IllegalArgumentException(message);
	}
}
