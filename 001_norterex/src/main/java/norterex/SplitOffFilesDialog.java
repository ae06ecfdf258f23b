/*
 * Dialog that collects the message for the split-off commit and whether it goes before or after
 * the original. Its two affirmative buttons carry a true or false split-before flag.
 * updateSplitBefore stores the choice and the panel's message, saves the choice as the next
 * default and closes the dialog. SplitOffFilesJob reads getMessage and isSplitBefore afterwards.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SplitOffFilesDialog extends ConfigurableDialog {
	@Nullable
	private String message;
	private final CommitMessagePanel panel;
	private final Supplier<Set<String>> filesSupplier;
	private final Preferences prefs;
	private boolean splitBefore;

	public SplitOffFilesDialog(@NotNull RepositoryInfo repository, @Nullable String message0, @NotNull List<String> files, @NotNull ActionOptions settings, @NotNull ShellScope scope) {
		super(268437616, "sgSplitOffFiles", "Move files to a second commit",
				"Provide the message for the second commit that should contain the changes from the selected files.",
				null, scope);

		this.message=message0;
		// Each call returns a new HashSet copy, so the panel never changes the caller's list.
		this.filesSupplier = () -> new HashSet<>(files);
		this.prefs=settings.getPreferences();
		this.panel=CommitMessagePanel.create(null, repository, null, settings, scope);

		setTitle(RebaseStrings.getSplitOffFilesTitle());
		setPlacer("splitOff", 500, settings.getEditorPair().getFirst());
	}

	@NotNull
	@Override
	protected Control createMainControl(@NotNull Composite composite) {
		final Control element=this.panel.createPanel(this.filesSupplier, false, composite);
		this.panel.registerWith(getEditorRegistrar());
		// The panel starts with the message given to the constructor, which may be null.
		this.panel.setMessage(this.message);
		this.panel.setProgressListener(this.uiTracker);
		return element;
	}

	@Override
	protected void populate(@NotNull ButtonPanel panel) {
		final Button beforeButton = panel.addButton(new SplitPositionAction(this, "Split Before", true), ButtonKind.AFFIRMATION);
		final Button afterButton = panel.addButton(new SplitPositionAction(this, "Split After", false), ButtonKind.AFFIRMATION);
		panel.addButtonOfKind(this.getCancelButton(), ButtonKind.CANCEL);

		// Both buttons get mnemonics; the preference chooses the default, Split After when unset.
		this.uiTracker.addButton(beforeButton);
		this.uiTracker.addButton(afterButton);
		// The preference defaults to false, so when it is unset, Split After becomes the default
		// button.
		this.setDefaultButton(PreferenceUtils.getBoolean("git.splitOff.before", false, this.prefs) ? beforeButton : afterButton);
	}

	@NotNull
	public String getMessage() {
		// Fails while message is null. The constructor may store null, and only updateSplitBefore
		// replaces it with the panel's message.
		return Assertions.requireNotNull(this.message);
	}

	public boolean isSplitBefore() {
		return this.splitBefore;
	}

	/**
	 * A null panel message returns early, without saving the preference or closing, so the dialog
	 * stays open. Otherwise the choice becomes the next default and the dialog closes with code 2.
	 */
	void updateSplitBefore(boolean splitBefore) {
		this.splitBefore = splitBefore;
		this.message = this.panel.getMessage();

		if (this.message == null) {
			return;
		}

		this.prefs.putBoolean("git.splitOff.before", splitBefore);
		this.close(2);
	}
}
