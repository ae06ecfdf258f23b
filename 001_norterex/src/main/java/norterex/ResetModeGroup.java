/*
 * Builds five reset-mode radio buttons and a preserve-index checkbox, preselects the mode saved
 * under the "git.reset" preference, and turns the user's choice back into a GitResetMode.
 * createPanel must run before getResetMode or isPreserveIndex, because it creates every widget
 * field they read. getResetMode writes the chosen number back, so the next createPanel starts from
 * it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class ResetModeGroup {
	/**
	 * Preference store that createPanel reads and getResetMode writes, both under the same
	 * "git.reset" key.
	 */
	private final Preferences settings;
	private RadioField mixedButton;
	private RadioField softButton;
	private RadioField hardButton;
	private RadioField keepButton;
	private RadioField mergeButton;
	private CheckBoxField preserveIndexCheckbox;

	public ResetModeGroup(Preferences settings) {
		this.settings = settings;
	}

	public GridBuilder createPanel(Composite composite, MnemonicAssigner assigner) {
		ButtonGroup group = new ButtonGroup();
		this.mixedButton = new RadioField(ResetDialogTexts.getMixedDescription(), group, composite);
		this.softButton = new RadioField(ResetDialogTexts.getSoftDescription(), group, composite);
		this.hardButton = new RadioField(ResetDialogTexts.getHardDescription(), group, composite);
		this.keepButton = new RadioField(ResetDialogTexts.getKeepDescription(), group, composite);
		this.mergeButton = new RadioField(ResetDialogTexts.getMergeDescription(), group, composite);
		// stored mode: 0 mixed, 1 soft, 2 hard, 3 keep, 4 merge
		int mode = PreferenceUtils.getInt("git.reset", 0, this.settings);
		// Only 0, 2, 3 and 4 have their own branch; any other value falls to the else and checks
		// softButton. For example, a stored 1 and an out-of-range 9 both select soft.
		if (mode == 0) {
			this.mixedButton.notifyGroup();
		} else if (mode == 2) {
			this.hardButton.notifyGroup();
		} else if (mode == 3) {
			this.keepButton.notifyGroup();
		} else if (mode == 4) {
			this.mergeButton.notifyGroup();
		} else {
			this.softButton.notifyGroup();
		}

		this.preserveIndexCheckbox = new CheckBoxField(ResetDialogTexts.getLineEndingsDescription(), composite);
		// Ties the checkbox's enablement to hardButton through EnablementBinding.
		EnablementBinding.bindSource(this.hardButton, new Enablable[]{EnablementBinding.createEnabler(this.preserveIndexCheckbox)});
		this.mixedButton.addTo(assigner);
		this.softButton.addTo(assigner);
		this.hardButton.addTo(assigner);
		this.keepButton.addTo(assigner);
		this.mergeButton.addTo(assigner);
		this.preserveIndexCheckbox.attachTo(assigner);
		GridBuilder grid = new GridBuilder(composite);
		grid.beginLayout();
		grid.applyDefaults();
		// Each mode takes one row at column 0 with span arguments 1 and 2. The next row holds its
		// explanation label in column 1, and the hard block adds one more row for the checkbox
		// under its warning.
		grid.add(this.mixedButton, grid.currentRow(), 0, 1, 2);
		grid.newRow();
		grid.add(ControlFactory.createFormattedLabel(
						ResetDialogTexts.getStagedLostWarning(),
						DisplayManager.getDispatcher().getFont(),
						composite),
				grid.currentRow(),
				1);
		grid.endRow();
		grid.add(this.softButton, grid.currentRow(), 0, 1, 2);
		grid.newRow();
		grid.add(ControlFactory.createFormattedLabel(
						ResetDialogTexts.getSoftExplanation(),
						DisplayManager.getDispatcher().getFont(),
						composite),
				grid.currentRow(),
				1);
		grid.endRow();
		grid.add(this.hardButton, grid.currentRow(), 0, 1, 2);
		grid.newRow();
		grid.add(ControlFactory.createFormattedLabel(
						ResetDialogTexts.getHardWarning(),
						DisplayManager.getDispatcher().getFont(),
						composite),
				grid.currentRow(),
				1);
		grid.newRow();
		grid.add(this.preserveIndexCheckbox.getControl(), grid.currentRow(), 1);
		grid.endRow();
		grid.add(this.keepButton, grid.currentRow(), 0, 1, 2);
		grid.newRow();
		grid.add(ControlFactory.createFormattedLabel(
						ResetDialogTexts.getKeepExplanation(),
						DisplayManager.getDispatcher().getFont(),
						composite),
				grid.currentRow(),
				1);
		grid.endRow();
		grid.add(this.mergeButton, grid.currentRow(), 0, 1, 2);
		grid.newRow();
		grid.add(ControlFactory.createFormattedLabel(
						ResetDialogTexts.getMergeExplanation(),
						DisplayManager.getDispatcher().getFont(),
						composite),
				grid.currentRow(),
				1);
		return grid;
	}

	@NotNull
	public GitResetMode getResetMode() {
		// Tests the radios in fixed order and takes the first checked one, storing its number
		// under "git.reset" on every call. If none is checked, BugException is thrown.
		GitResetMode mode;
		if (this.mixedButton.isChecked()) {
			mode = GitResetMode.MIXED;
			this.settings.putInt("git.reset", 0);
		} else if (this.softButton.isChecked()) {
			mode = GitResetMode.SOFT;
			this.settings.putInt("git.reset", 1);
		} else if (this.hardButton.isChecked()) {
			mode = GitResetMode.HARD;
			this.settings.putInt("git.reset", 2);
		} else if (this.keepButton.isChecked()) {
			mode = GitResetMode.KEEP;
			this.settings.putInt("git.reset", 3);
		} else {
			if (!this.mergeButton.isChecked()) {
				throw new BugException();
			}

			mode = GitResetMode.MERGE;
			this.settings.putInt("git.reset", 4);
		}

		GitResetMode result = mode;
		return result;
	}

	public boolean isPreserveIndex() {
		// Reads the checkbox as it is now, whatever mode is selected.
		return this.preserveIndexCheckbox.isChecked();
	}
}
