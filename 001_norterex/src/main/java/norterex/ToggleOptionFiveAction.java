/*
 * Checkable action whose check state reads and writes the FileViewSettings flag behind isUnchanged
 * and setUnchanged. It is visible in workspace mode and for any mode that is a CommitHolder,
 * whatever the scope.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

class ToggleOptionFiveAction extends FileVisibilityAction {
	final FileViewSettings option;

	ToggleOptionFiveAction(ActionEvent event,
						   String label,
						   Image icon,
						   String tooltip,
						   ChangedFilesPanel panel,
						   ChangeNotifier flush,
						   FileViewSettings option) {
		this.option = option; // set before super(...), whose constructor reads it
		super(event, label, icon, tooltip, panel, flush);
	}

	@Override
	protected boolean isVisible(FileLocation mode, ResetScope path) {
		return mode == FileLocation.WORKSPACE || mode instanceof CommitHolder;
	}

	@Override
	protected boolean isChecked() {
		return option.isUnchanged();
	}

	@Override
	protected void setChecked(boolean value) {
		option.setUnchanged(value);
	}
}
