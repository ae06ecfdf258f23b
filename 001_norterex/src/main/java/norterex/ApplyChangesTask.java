/*
 * Runs a deferred save for a FileCompareSession. When resetCache is called, each side is saved
 * only if the state object reports it modified; an unmodified side is passed as null, and the
 * callback is handed on unchanged.
 */
package norterex;

class ApplyChangesTask extends OptionHandler2 {

	final FileCompareSession owner;
	final FileCompareSaveAllAction state;
	final Runnable callback;

	ApplyChangesTask(FileCompareSession o, FileCompareSaveAllAction s, Runnable r) {
		owner = o;
		state = s;
		callback = r;
	}

	@Override
	protected void resetCache() {
		owner.saveFiles(state.isLeftModified() ? owner.leftFile : null, state.isRightModified() ? owner.rightFile : null, callback);
	}

}
