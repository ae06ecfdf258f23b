/*
 * Checkable action whose check state reads and writes the isRenameSources and setRenameSources
 * flag of the FileViewSettings it was given. isVisible ignores both mode and scope, so the action
 * is shown in every case.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

class ToggleOptionTwoAction extends FileVisibilityAction {
	final FileViewSettings option;

	ToggleOptionTwoAction(ActionEvent event,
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
		return true;
	}

	@Override
	protected boolean isChecked() {
		return option.isRenameSources();
	}

	@Override
	protected void setChecked(boolean value) {
		option.setRenameSources(value);
	}
}
