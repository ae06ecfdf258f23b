/*
 * Base for toggle actions that show or hide one category of files in the changed-files panel. Each
 * static factory creates a concrete subclass with its own id, label, icon and description.
 * Subclasses supply isChecked and setChecked to read and write the stored flag. They also supply
 * isVisible, which decides enablement from the panel's anchor and mode. Every change notification
 * calls refreshState, so enablement follows the panel.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.Icons;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class FileVisibilityAction extends Action {

	/**
	 * settings goes only to the subclass constructors; this base class keeps just the panel state.
	 */
	public static Action ignoredFiles(ChangedFilesPanel state, FileViewSettings settings, ChangeNotifier notifier) {
		return new ToggleOptionOneAction(ActionIds.viewIgnored, "Show Ignored Files", Icons.getSmallViewIgnoredImage(), "If selected, ignored files will be shown.", state, notifier, settings);
	}

	public static Action renameSourceFiles(ChangedFilesPanel state, FileViewSettings settings, ChangeNotifier notifier) {
		return new ToggleOptionTwoAction(ActionIds.viewRenameSource, "Show Rename Source Files", Icons.getSmallViewRenameSourcesImage(), "If selected, removed/missing source files of detected renames will be shown.", state, notifier, settings);
	}

	public static Action skippedFiles(ChangedFilesPanel state, FileViewSettings settings, ChangeNotifier notifier) {
		return new ToggleOptionThreeAction(ActionIds.viewSkipped, "Show Skipped Files", Icons.getSmallViewSkippedImage(), "If selected, skipped files will be shown.", state, notifier, settings);
	}

	public static Action unversionedFiles(ChangedFilesPanel state, FileViewSettings settings, ChangeNotifier notifier) {
		return new ToggleOptionFourAction(ActionIds.viewUnversioned, "Show Unversioned Files", Icons.getSmallViewUnversionedImage(), "If selected, not yet version controlled files will be shown.", state, notifier, settings);
	}

	public static Action unchangedFiles(ChangedFilesPanel state, FileViewSettings settings, ChangeNotifier notifier) {
		return new ToggleOptionFiveAction(ActionIds.viewUnchanged, "Show Unchanged Files", Icons.getSmallViewUnchangedImage(), "If selected, unchanged files will be shown.", state, notifier, settings);
	}

	public static Action assumeUnchangedFiles(ChangedFilesPanel state, FileViewSettings settings, ChangeNotifier notifier) {
		return new ToggleOptionSixAction(ActionIds.viewUnchangedAssumed, "Show Assume-Unchanged Files", Icons.getSmallViewUnchangedAssumedImage(), "If selected, files having the 'assume-unchanged' flag will be shown.", state, notifier, settings);
	}

	private final ChangedFilesPanel state;
	/**
	 * isEnabled returns this result. Either argument may be null.
	 */
	protected abstract boolean isVisible(@Nullable FileLocation location, @Nullable ResetScope mode);

	protected abstract boolean isChecked();

	protected abstract void setChecked(boolean checked);

	FileVisibilityAction(@NotNull ActionEvent id, @NotNull String name, Image image, String description, @NotNull ChangedFilesPanel state, ChangeNotifier notifier) {
		this.state = state;
		this.setActionId(id);
		this.setText(name);
		this.setImage(image);
		this.setDescription(description);
		// The listener is registered for the action's lifetime, and each notification re-evaluates
		// its state.
		notifier.addListener(value -> refreshState());
		this.setEnabled(true);
		// isChecked runs inside this constructor, before any subclass constructor body. An
		// implementation therefore cannot use fields that its own constructor assigns.
		this.setSelected(isChecked());
		refreshState();
	}

	@Override
	protected void execute() {
		// The new value is the inverse of the shown selection. For example, selected true leads to
		// setChecked(false) and then deselection, so the stored flag and the mark change together.
		boolean checked = !isSelected();
		setChecked(checked);
		setSelected(checked);
	}

	@Override
	protected boolean isEnabled() {
		return isVisible(state.getAnchor(), state.getMode());
	}
}
