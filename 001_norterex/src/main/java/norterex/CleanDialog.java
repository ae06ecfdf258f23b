/*
 * Dialog that lets the user choose which unversioned files to delete: untracked, ignored or both,
 * and whether directories are included. Its constructor drops two legacy preference keys.
 * createMainControl builds two radio groups and preselects them from preferences. When the dialog
 * is confirmed, hasChildShells copies the choices into fields and writes them back to preferences,
 * and CleanJob then reads those fields through the getters.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Icons;

final class CleanDialog extends StandardDialog {

	private final Preferences prefs;

	private RadioField ignoredOption;
	private RadioField untrackedAndIgnoredOption;
	private RadioField filesAndDirectoriesOption;

	/**
	 * Unset until hasChildShells runs, so getCleanType returns null before confirmation.
	 */
	private CleanMode cleanType;
	private boolean untrackedDirectories;

	public CleanDialog(@NotNull Preferences prefs,
					   @NotNull ShellScope shellScope) {
		super(268437600, "sgClean", "Delete unversioned files", "Select which unversioned files should be deleted.", Icons.getFileDeleteImage(), shellScope);
		this.prefs = prefs;
		// Both keys are removed on every construction, so the later read of
		// "clean.untrackedDirectories" finds no stored value and falls back to its default.
		prefs.remove("clean.onlyIgnored");
		prefs.remove("clean.untrackedDirectories");
		setTitle("Clean Working Tree");
		getShell().setText("Clean Working Tree");
	}

	@NotNull
	@Override
	protected Control createMainControl(@NotNull Composite parent) {
		final Composite panel = WidgetFactory.createPanel(parent);

		// Two separate button groups keep the file-kind choice and the directory choice
		// independent of each other.
		final ButtonGroup untrackedSelectionGroup = new ButtonGroup();

		final RadioField untrackedOption = new RadioField("Untracked", untrackedSelectionGroup, panel);
		ignoredOption = new RadioField("Ignored", untrackedSelectionGroup, panel);
		untrackedAndIgnoredOption = new RadioField("Untracked and ignored", untrackedSelectionGroup, panel);

		final ButtonGroup directorySelectionGroup = new ButtonGroup();

		final RadioField filesOption = new RadioField("Files", directorySelectionGroup, panel);
		filesAndDirectoriesOption = new RadioField("Files and Directories", directorySelectionGroup, panel);

		// selection
		final int cleanType = RangeUtils.clamp(0, prefs.getInt("clean.type", 0), 2);
		if (cleanType == 2) {
			untrackedAndIgnoredOption.notifyGroup();
		} else if (cleanType == 1) {
			ignoredOption.notifyGroup();
		} else {
			untrackedOption.notifyGroup();
		}

		final boolean untrackedDirectories = prefs.getBoolean("clean.untrackedDirectories", false);
		if (untrackedDirectories) {
			filesAndDirectoriesOption.notifyGroup();
		} else {
			filesOption.notifyGroup();
		}

		// Each radio field is bound to uiTracker.
		untrackedOption.bind(uiTracker);
		ignoredOption.bind(uiTracker);
		untrackedAndIgnoredOption.bind(uiTracker);
		filesOption.bind(uiTracker);
		filesAndDirectoriesOption.bind(uiTracker);

		final ControlRow row = ControlRow.create(panel);
		{
			row.addLabeled("Delete", untrackedOption);
			row.endRow();
			row.add(ignoredOption);
			row.endRow();
			row.add(untrackedAndIgnoredOption);
			row.addGap();
			row.add(filesOption);
			row.endRow();
			row.add(filesAndDirectoriesOption);
		}

		return panel;
	}

	@Override
	protected void hasChildShells() {
		// The combined option is tested first, and plain "Untracked" is the fallback when neither
		// other option is checked.
		if (untrackedAndIgnoredOption.isChecked()) {
			cleanType = CleanMode.untrackedAndIgnored;
		} else if (ignoredOption.isChecked()) {
			cleanType = CleanMode.ignored;
		} else {
			cleanType = CleanMode.untracked;
		}

		untrackedDirectories = filesAndDirectoriesOption.isChecked();

		// The mode is stored as its ordinal, which is the number createMainControl maps back to a
		// radio option next time.
		prefs.putInt("clean.type", cleanType.ordinal());
		prefs.putBoolean("clean.untrackedDirectories", untrackedDirectories);

		// The fields are set before the superclass handling runs, so anything that reads the
		// getters afterwards sees the current choice.
		super.hasChildShells();
	}

	@NotNull
	public CleanMode getCleanType() {
		return cleanType;
	}

	public boolean isUntrackedDirectories() {
		return untrackedDirectories;
	}
}
