/*
 * Dialog that edits the assignees of a pull request and takes an optional Markdown comment.
 * createMainControl fills the assignee field from the current assignee names, showing a known
 * user's first alias instead of the raw name, and registers the field so that checkEditor parses
 * it with CreateReviewPullRequestDialog.parseAssignees, where a ValidationException rejects the
 * input. On confirmation hasChildShells parses the field again into selectedUsers and keeps the
 * comment text. Callers then read both results through getSelectedUsers and getComment.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AssignPullRequestDialog extends ConfigurableDialog implements EditorChecker {
	/**
	 * Current assignee names as strings; they are read only once, when createMainControl first
	 * fills the field.
	 */
	private final List assignees;
	private final ReviewUserList users;
	/**
	 * Stays empty until hasChildShells runs; getSelectedUsers hands it out wrapped as
	 * unmodifiable.
	 */
	private final List selectedUsers = new ArrayList<>();

	private String comment;

	// Widgets/State
	private TextField assigneeField;
	private final MarkdownEditorPanel commentInput = new MarkdownEditorPanel();

	public AssignPullRequestDialog(@NotNull String helpTopic,
								   @NotNull String title,
								   @NotNull List assignees,
								   @Nullable ReviewUserList users, // optional
								   @NotNull WindowPlacementProvider prefs,
								   @NotNull ShellScope shell) {
		super(
		/*kind*/ 268437616,
		/*helpTopic*/ "sgReviewPullRequestState",
		/*title*/ title,
		/*msg*/ "Enter the user(s) to which the Pull Request should be assigned to.",
		shell);
		this.assignees = assignees;
		this.users = users;

		// The caller's helpTopic text labels both the window and the OK button, while the help
		// topic given to super is fixed.
		setWindowTitle(helpTopic);
		rememberSize("review.changeState", 450, prefs);
		getOkButton().setText(helpTopic);
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		if (editor == assigneeField) {
			// Validate assignees
			CreateReviewPullRequestDialog.parseAssignees(assigneeField.getNonNullValue(), users);
		}
	}

	@Override
	protected void hasChildShells() {
		try {
			// Compute the assignees and store them
			this.selectedUsers.addAll(CreateReviewPullRequestDialog.parseAssignees(assigneeField.getNonNullValue(), users));
			this.comment = commentInput.getText();
		} catch (ValidationException ex) {
			// the input has already been validated in checkEditor
			throw new BugException(ex);
		}

		// The parsed users and the comment are stored before super.hasChildShells, so the getters
		// can still return them once that call has run.
		super.hasChildShells();
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		assigneeField = CreateReviewPullRequestDialog.createAssigneesEditor(users, panel);

		// known users are shown by their first alias
		StringBuilder formattedAssignees = new StringBuilder();
		// Joins the names with ", ": for assignees a and b, where only b is a known user with
		// aliases x and y, the field reads "a, x".
		for (Iterator it = this.assignees.iterator(); it.hasNext(); ) {
			String assignee = (String) it.next();
			// Without a user list, every name is shown as given.
			ReviewUser id = users != null ? users.findUser(assignee) : null;

			// A known user with no aliases also keeps the raw name.
			if (id != null && id.getAliases().size() > 0) {
				assignee = id.getAliases().getFirst();
			}
			formattedAssignees.append(assignee);

			if (it.hasNext()) {
				formattedAssignees.append(", ");
			}
		}

		assigneeField.setText(formattedAssignees.toString());
		this.getEditorRegistrar().registerCheckingEditor(assigneeField, this);
		Control commentRenderer = commentInput.createControl(panel, "Comment");

		commentInput.registerEditor(this.getEditorRegistrar(), this);
		// Edits to either input are reported to uiTracker.
		assigneeField.addChangeListener(uiTracker);
		commentInput.setHandler(uiTracker);

		GridBuilder builder = GridBuilder.create(panel);

		builder.useDialogMargins();
		builder.useDefaultSpacing();

		builder.beginRow();
		builder.addLabeled(assigneeField, builder.defaultSize(), 0);
		builder.nextRowWithGap();
		builder.addSpanning(commentRenderer, builder.size(200), 0, 1, 3);

		return panel;
	}

	@NotNull
	public List getSelectedUsers() {
		return Collections.unmodifiableList(selectedUsers);
	}

	@Nullable
	public String getComment() {
		return comment;
	}
}
