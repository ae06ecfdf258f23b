/*
 * Dialog that shows a multi-line field prefilled with a stash's message and, on confirm, keeps the
 * edited text for getMessage.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashRenameDialog extends StandardDialog {
	private MultiLineTextField messageField;
	/**
	 * Holds the constructor's message, which may be null, until hasChildShells replaces it with
	 * the field's text.
	 */
	private String message;

	public StashRenameDialog(@Nullable String message, @NotNull WindowPlacementProvider placer, @NotNull ShellScope scope) {
		super(268437616, "sgStashRename", "Rename Stash", "Enter the new message for the stash", scope);
		this.message = message;
		this.setTitle(StashTexts.renameLabel());
		this.getAffirmAction().setText("Rename");
		this.setPlacer("git.stashRename", 500, placer);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite composite) {
		Composite panel = WidgetFactory.createPanel(composite);
		// The field exists only after this method runs, so hasChildShells depends on
		// createMainControl having been called first.
		this.messageField = new MultiLineTextField("Message", true, 300, 75, true, panel);
		this.messageField.setText(this.message);
		this.messageField.setTracker(this.uiTracker);
		LayoutBuilder layout = LayoutBuilder.create(panel);
		layout.add(this.messageField.getHeaderControl(), Alignment.BEGIN);
		layout.nextRow();
		layout.addControl(this.messageField.getWidget());

		return panel;
	}

	@Override
	protected void hasChildShells() {
		// Captured before super.hasChildShells(), while the widget still exists.
		this.message = this.messageField.getText();
		super.hasChildShells();
	}

	@Nullable
	public String getMessage() {
		// Returns the constructor's message unless hasChildShells has run.
		return this.message;
	}
}
