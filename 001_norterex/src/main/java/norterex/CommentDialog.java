/*
 * Dialog for typing a comment in a Markdown editor, built by three factories for adding, replying
 * and editing. The factories differ only in window title, heading and OK button text. The text
 * lives in commentText: setCommentText before opening seeds it, and setInitialFocus copies it into
 * the editor. The editor's text is copied back when the repository changes and when the shell is
 * disposed, so getCommentText gives the final text after the dialog closes.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommentDialog extends RepositoryPickerPage implements EditorChecker {
	private final MarkdownEditorPanel textEditor = new MarkdownEditorPanel();
	private @Nullable String commentText;

	public static CommentDialog newAddComment(
			@NotNull final List context,
			@NotNull final String name,
			@NotNull final WindowPlacementProvider driver,
			@NotNull final ShellScope event ) {
		return new CommentDialog( context,
				"Add Comment", "Add " + name + " comment", "Enter the text of the comment.", "Add Comment", driver, event );
	}

	static CommentDialog newReplyComment(
			@NotNull final List context,
			@NotNull final WindowPlacementProvider channel,
			@NotNull final ShellScope uiContext ) {
		return new CommentDialog( context,
				"Reply To Comment", "Reply to selected comment", "Enter the text of the comment.", "Reply", channel, uiContext );
	}

	static CommentDialog newEditComment(
			@NotNull final List context,
			@NotNull final String name,
			@NotNull final WindowPlacementProvider channel,
			@NotNull final ShellScope windowPosition ) {
		return new CommentDialog( context,
				"Edit Comment", "Edit " + name + " comment", "Enter the text of the comment.", "Edit Comment", channel, windowPosition );
	}

	private CommentDialog(
			@NotNull final List pullRequestService,
			final String invoiceSupplier,
			final String queue,
			final String title,
			final String comment,
			@NotNull final WindowPlacementProvider store,
			@NotNull final ShellScope groupListSupplier ) {
		super( pullRequestService, 268437616, "sgProviderCommentEdit", queue, title, com.miratra.norterex.Icons.getAddCommentImage(), groupListSupplier );
		setSettingsKey( "provider.comment", 560, 500, store );
		// invoiceSupplier becomes the window title, queue and title go to the superclass, and
		// comment labels the OK button.
		setWindowTitle( invoiceSupplier );

		getOkButton().setText( comment );
	}

	@Override
	protected void createContent( final Composite client ) {
		final Control editorContents = textEditor.createControl( client, "Text" );
		LayoutBuilder.of( client ).add( editorContents );

		textEditor.registerEditor( getEditorRegistry(), this );
	}

	@Override
	protected void applyFilter( @NotNull final MnemonicAssigner codeEditor ) {
		super.applyFilter( codeEditor );
		textEditor.setHandler( codeEditor );
	}

	@Override
	public void checkEditor( @NotNull final Editor editor ) throws ValidationException {
		final String content = textEditor.getText();
		// Only a null text fails validation; an empty string passes.
		if ( content == null ) {
			throw new ValidationException();
		}
	}

	@Override
	protected void onRepositoryChanged() {
		commentText = textEditor.getText();
	}

	@Override
	protected void disposeShell( final int returnCode ) {
		// Read before super.disposeShell tears down the widgets, so the text is still available
		// from getCommentText afterwards.
		commentText = textEditor.getText();
		super.disposeShell( returnCode );
	}

	@Override
	protected void onRepositorySelected( final RepositoryId selection ) {
	}

	@Override
	protected void setInitialFocus() {
		super.setInitialFocus();
		// Runs after the superclass focus setup and puts the seeded or previously captured text
		// into the editor.
		textEditor.setText( commentText );
	}

	@Override
	protected void focusFirstControl() {
		textEditor.focus();
	}

	public @Nullable String getCommentText() {
		return commentText;
	}

	public void setCommentText( @Nullable final String text ) {
		// A null argument is ignored, so any earlier text is kept rather than cleared.
		if ( text == null ) {
			return;
		}

		commentText = text;
	}
}
