/*
 * Lets the user edit a commit message in a configurable dialog and read back the edited text. The
 * constructor keeps the initial message, the panel and the history supplier. createMainControl
 * builds the panel from that supplier, fills it with the initial text and connects change
 * tracking. hasChildShells copies the panel text back and continues into the superclass only when
 * that text is non-null, so getMessage is meant for after that step.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMessageEditDialog extends ConfigurableDialog {

	private final CommitMessagePanel editor;
	private final Supplier messageSupplier;
	@Nullable
	private String message;

	public CommitMessageEditDialog(@Nullable String message,
			@NotNull final CommitMessagePanel panel,
			@Nullable Supplier messageHistory,
			@NotNull WindowPlacementProvider windowPlacer,
			@NotNull ShellScope shellEnv) {
		super(268437616,
				"sgHistoryEditMessage",
				"Edit commit message",
				"Enter the new commit message.",
				null,
				shellEnv);

		this.message = message;
		this.editor = panel;
		this.messageSupplier = messageHistory;

		setTitle("Edit Message");

		getOkButton().setText("Set Message");

		setPlacer("editMessage", 500, windowPlacer);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		final Control control = editor.createPanel(messageSupplier, false, parent);
		editor.registerWith(getEditorRegistrar());
		editor.setMessage(message);
		editor.addChangeListener(uiTracker);
		return control;
	}

	@Override
	protected void hasChildShells() {
		message = editor.getMessage();
		// A null message from the panel returns here, so the superclass step does not run for it.
		if (message == null) {
			return;
		}

		super.hasChildShells();
	}

	@NotNull
	public String getMessage() {
		final String result = (String) Assertions.requireNotNull((Object) message);
		return result;
	}
}
