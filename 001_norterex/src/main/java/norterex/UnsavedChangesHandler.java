/*
 * Answers the unsaved-changes prompt. resetCache saves and runs the continuation only after a
 * successful save; onCancel runs the continuation at once without saving.
 */
package norterex;

class UnsavedChangesHandler extends AbstractOptionListener {

	final FileCompareModel owner;
	final Runnable continuation;

	UnsavedChangesHandler(FileCompareModel o, Runnable r) {
		owner = o;
		continuation = r;
	}

	@Override
	protected void resetCache() {
		owner.save(continuation);
	}

	@Override
	protected void onCancel() {
		continuation.run();
	}

}
