/*
 * A filename matcher whose items are FileItems, each mapped to its tree reference path. Any other
 * item fails the cast with ClassCastException.
 */
package norterex;

final class RevisionLabelModel extends AbstractFilenameMatcher {

	RevisionLabelModel(TreeStateFactory stateFactory, boolean requireAll) {
		super(stateFactory, requireAll);
	}

	protected FsPath toRevisionLabel(FileItem item) {
		return item.getTreeRef();
	}

	@Override
	protected FsPath toItem(Object item) {
		return toRevisionLabel((FileItem) item);
	}
}
