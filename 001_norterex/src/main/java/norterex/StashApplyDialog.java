/*
 * Lets the user apply a stash either plainly or with drop, with a Restore Index checkbox, and
 * keeps the choice for the caller. The checkbox starts from the "stashApply.restoreIndex"
 * preference and is written back when the shell is disposed. The "stashApply.drop" preference
 * picks the default button and is rewritten on each choice. applyAndClose stores the drop flag and
 * the checkbox state, then closes with code 2; isDropStash and isRestoreIndex report those values
 * afterwards.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Icons;

final class StashApplyDialog extends StandardDialog {
	private final Preferences settings;
	/**
	 * These two actions are StashApplyButtons built with the apply label and false, and with the
	 * apply-and-drop label and true.
	 */
	private final Action applyIndexOption;
	private final Action applyWorkingTreeOption;
	private CheckBoxField restoreIndexCheckbox;
	private boolean restoreIndex;
	private boolean dropStash;

	public StashApplyDialog(boolean dropStash, @NotNull Preferences settings, @NotNull ShellScope shell) {
		// The dropStash parameter only picks the headline text; the dropStash field stays false
		// until applyAndClose sets it.
		super(268437600, "sgStashApply", dropStash ? "Apply the latest saved stash" : "Apply a previously saved stash", "Decide how to apply the stash to the Index or working tree.", Icons.getStashApplyImage(), shell);

		updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
		this.settings = settings;

		setTitle(StashTexts.applyStashTitle());

		applyIndexOption = new StashApplyButton(this, StashTexts.applyText(), false);
		applyWorkingTreeOption = new StashApplyButton(this, StashTexts.applyAndDropLabel(), true);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		restoreIndexCheckbox = new CheckBoxField("Restore Index", panel);
		// The checkbox starts checked when no preference has been stored yet.
		restoreIndexCheckbox.setChecked(settings.getBoolean("stashApply.restoreIndex", true));
		restoreIndexCheckbox.attachTo(uiTracker);
		LayoutBuilder.create(panel).add(restoreIndexCheckbox);
		return panel;
	}

	@Override
	protected void populate(@NotNull ButtonPanel buttonPanel) {
		Button applyToIndex = buttonPanel.addButton(applyIndexOption, ButtonKind.AFFIRMATION);
		Button applyToWorkingTree = buttonPanel.addButton(applyWorkingTreeOption, ButtonKind.AFFIRMATION);
		buttonPanel.addButton(getCancelAction(), ButtonKind.CANCEL);
		// The last drop choice decides the default: true makes the apply-and-drop button default,
		// while false or unset makes the plain apply button default.
		setDefaultButton(PreferenceUtils.getBoolean("stashApply.drop", false, settings) ? applyToWorkingTree : applyToIndex);

		uiTracker.track(applyToIndex);
		uiTracker.track(applyToWorkingTree);
	}

	@Override
	protected void disposeShell(int instanceCount) {
		// The preference is saved on every dispose, whichever button closed the dialog, and before
		// super.disposeShell runs.
		settings.putBoolean("stashApply.restoreIndex", restoreIndexCheckbox.isChecked());
		super.disposeShell(instanceCount);
	}

	@Override
	protected void updateButtons(boolean enabled) {
		this.applyIndexOption.setEnabled(enabled);
		this.applyWorkingTreeOption.setEnabled(enabled);
	}

	/**
	 * Returns false until applyAndClose has copied the checkbox state.
	 */
	public boolean isRestoreIndex() {
		return restoreIndex;
	}

	public boolean isDropStash() {
		return dropStash;
	}

	void applyAndClose(boolean dropStash) {
		this.dropStash = dropStash;
		// The checkbox is read before close(2), so the value is kept once the dialog closes.
		restoreIndex = restoreIndexCheckbox.isChecked();
		settings.putBoolean("stashApply.drop", dropStash);
		close(2);
	}
}
