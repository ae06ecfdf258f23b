/*
 * Rename dialog whose name field is the field built by the base class, with configure(false, true)
 * applied before it is returned.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class RenameDialog extends AbstractRenameDialog {
	RenameDialog(final RepositoryListActions repositoryActions, String name, String title, String okLabel, String key, String message, ShellScope owner) {
		super(name, title, okLabel, key, message, owner);
	}

	@Override
	protected TextField createNameField(String name, Composite canvas) {
		TextField field = super.createNameField(name, canvas);
		field.configure(false, true);

		return field;
	}
}
