/*
 * Checkable action whose check state reads and writes the isSkipped and setSkipped flag of the
 * FileViewSettings it was given. It is shown only in workspace mode, and then only when
 * ResetScope.affectsWorkingTree accepts the scope argument.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

class ToggleOptionThreeAction extends FileVisibilityAction {
	final FileViewSettings option;

	ToggleOptionThreeAction(ActionEvent event,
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
		return mode == FileLocation.WORKSPACE && ResetScope.affectsWorkingTree(path);
	}

	@Override
	protected boolean isChecked() {
		return option.isSkipped();
	}

	@Override
	protected void setChecked(boolean value) {
		option.setSkipped(value);
	}
}
