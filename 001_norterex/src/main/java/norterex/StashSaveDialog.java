/*
 * Collects a stash message and whether to keep the index or the working tree, then closes and
 * leaves these values for the caller to read. The main area holds a message field, followed by a
 * createExtraControls hook that subclasses may fill. hasChildShells is final and forwards to
 * acceptOptions with both flags false. acceptOptions copies the field text and the two flags
 * before calling the base hasChildShells.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

class StashSaveDialog extends StandardDialog {
	private MultiLineTextField messageField;
	private String message;
	private boolean keepIndex;
	private boolean keepWorkingTree;

	public StashSaveDialog(String defaultMessage, @NotNull WindowPlacementProvider placement, @NotNull ShellScope shell) {
		super(268437616, "sgStashAll", "Stash Index and Working Tree changes", "The saved stash can be applied later. By default, Index and Working Tree are cleaned, but you may keep the Index or both.", Icons.getStashSaveImage(), shell);

		setTitle(StashTexts.saveStashTitle());
		// The default message becomes the affirm action's description, not the field's initial
		// text.
		getAffirmAction().setDescription(defaultMessage);

		// The placement is stored under the key "git.stashSave" with the value 500.
		setPlacer("git.stashSave", 500, placement);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);

		messageField = createMessageField(panel);
		messageField.attachTo(uiTracker);

		LayoutBuilder b = LayoutBuilder.create(panel);
		// The label goes above the message field.
		b.add(messageField.getHeaderControl());
		// addFilling gives the message field the spare space, and finish runs before
		// createExtraControls, so any extra controls come after the message block.
		b.addFilling(messageField.getControl());
		b.finish();

		createExtraControls(b, panel);

		return panel;
	}

	@Override
	protected void populate(@NotNull ButtonPanel buttonPanel) {
		Button affirm = buttonPanel.addButton(this.getAffirmAction(), ButtonKind.AFFIRMATION);
		// Both keep buttons are separate affirmation-kind actions, and all three affirm buttons
		// are tracked by uiTracker, as the message field is.
		Button keepIndexButton = buttonPanel.addButton(new KeepIndexAction(this, "+ Keep Index"), ButtonKind.AFFIRMATION);
		Button keepTreeButton = buttonPanel.addButton(new KeepWorkingTreeAction(this, "+ Keep Working Tree"), ButtonKind.AFFIRMATION);
		buttonPanel.addButton(getCancelAction(), ButtonKind.CANCEL);
		uiTracker.track(affirm);
		uiTracker.track(keepIndexButton);
		uiTracker.track(keepTreeButton);
		setDefaultButton(affirm);
	}

	@Override
	protected final void hasChildShells() {
		acceptOptions(false, false);
	}

	/**
	 * This hook is empty here; subclasses get the same layout builder and panel after the message
	 * block is finished.
	 */
	protected void createExtraControls(LayoutBuilder b, Composite panel) {
	}

	@NotNull
	protected MultiLineTextField createMessageField(Composite panel) {
		// Subclasses may replace the field; this one is labelled "Message" and sized 300 by 75.
		return new MultiLineTextField("Message", true, 300, 75, true, panel);
	}

	public final boolean isKeepIndex() {
		return keepIndex;
	}

	public final boolean isKeepWorkingTree() {
		return keepWorkingTree;
	}

	@Nullable
	public String getMessage() {
		return message;
	}

	/**
	 * Values are captured before super.hasChildShells closes the dialog, because the field cannot be read
	 * afterwards.
	 */
	void acceptOptions(final boolean keepIndex, final boolean keepWorkingTree) {
		this.message = messageField.getValue();
		this.keepIndex = keepIndex;
		this.keepWorkingTree = keepWorkingTree;
		super.hasChildShells();
	}
}
