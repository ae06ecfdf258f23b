/*
 * Dialog that gathers a target branch, a message and assignees for a new pull request from a fixed
 * source branch. Each editor is registered so that checkEditor validates it. The message must be
 * present, no pull request from the source to the chosen target may already exist in the index,
 * and the assignee text must parse. hasChildShells copies the values into fields, which
 * getMessage, getTarget and getAssignees return to the task. parseAssignees and
 * createAssigneesEditor are static and need no dialog instance.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateReviewPullRequestDialog extends ConfigurableDialog implements EditorChecker {

    /**
     * The source branch; it is never offered as a target.
     */
    private final @NotNull CommitRef3 sourceBranch;
    /**
     * Targets offered in the chooser: the caller's branches minus the source branch.
     */
    private final @NotNull Set targetBranches;
    /**
     * Optional git-flow settings. Its develop ref becomes the initial selection when that ref is
     * among the targets.
     */
    private final @Nullable GitFlowConfig existingRequest;
    private final @NotNull Repository4 repository;
    /**
     * Existing pull requests, looked up by source and target heads to reject a duplicate.
     */
    private final @NotNull PullRequestIndex pullRequestIndex;
    /**
     * Null means assignees are free-form email addresses instead of known users.
     */
    private final @Nullable ReviewUserList userRegistry;

    private @Nullable ChoiceField targetBranchField;
    private @Nullable MultiLineTextField messageEditor;
    private @Nullable TextField assigneesEditor;

    /**
     * This field and the next hold values captured by hasChildShells for the getters.
     */
    private @Nullable String message;
    private @Nullable CommitRef3 selectedTarget;
    /**
     * Appended to by hasChildShells and exposed read-only by getAssignees.
     */
    private final @NotNull List assignees = new ArrayList();

    /**
     * Splits the text with the separator string ";, " and returns one entry per non-empty part, in
     * input order. With a registry, each part must name a known user and is replaced by that
     * user's login. Without one, each part must contain "@" and is kept as typed. A repeat throws;
     * with a registry the test is on logins, so two different aliases of one user also count as a
     * repeat.
     */
    public static @NotNull List parseAssignees(@NotNull String onlineUsers, @Nullable ReviewUserList registry) throws ValidationException {
        List assignees = new ArrayList();
        Iterator partIterator = StringUtils.split(onlineUsers, ";, ", false).iterator();

        while(partIterator.hasNext()) {
            String part = (String)partIterator.next();
            // Parts that are empty or only whitespace are skipped.
            String trimmed = StringUtils.trimToNull(part);
            if (trimmed != null) {
                if (registry != null) {
                    ReviewUser user = registry.findUser(trimmed);
                    if (user == null) {
                        throw new ValidationException("Unknown user '" + trimmed + "'.");
                    }

                    String login = user.getLogin();
                    if (assignees.contains(login)) {
                        throw new ValidationException("User '" + trimmed + "' occurs multiple times.");
                    }

                    assignees.add(login);
                } else if (!trimmed.contains("@")) {
                    throw new ValidationException("'" + trimmed + "' is no valid email address.");
                } else {
                    if (assignees.contains(trimmed)) {
                        throw new ValidationException("User '" + trimmed + "' occurs multiple times.");
                    }

                    assignees.add(trimmed);
                }
            }
        }

        return assignees;
    }

    /**
     * Attaches an AssigneeCompletionProvider to the field's text widget, so completion draws on
     * the same registry that parseAssignees checks against.
     */
    public static @NotNull TextField createAssigneesEditor(@Nullable ReviewUserList registry, @NotNull Composite parent) {
        TextField editor = new TextField("Assignees", false, parent);
        AssigneeCompletionProvider completionProvider = new AssigneeCompletionProvider(registry);
        completionProvider.attachToText(editor.textWidget());
        return editor;
    }

    public CreateReviewPullRequestDialog(@NotNull Set branches, @NotNull final PullRequestIndex pullRequestIndex,
                                    @NotNull CommitRef3 sourceBranch, @NotNull Repository4 repository,
                                    @Nullable ReviewUserList userRegistry, @Nullable GitFlowConfig existingRequest,
                                    @NotNull WindowPlacementProvider placement, @NotNull ShellScope shellScope)
    {
        super(268437616,
                "sgReviewPullRequestCreate",
                "Create a Pull Request",
                "A Pull Request suggests the integration of one branch into another.",
                shellScope);
        this.pullRequestIndex = pullRequestIndex;
        this.repository = repository;
        this.userRegistry = userRegistry;
        // The dialog keeps its own copy, so the removal below does not change the caller's set.
        this.targetBranches = new HashSet(branches);
        this.sourceBranch = sourceBranch;
        this.existingRequest = existingRequest;
        // This changes the dialog's copy, not the caller's set.
        this.targetBranches.remove(sourceBranch);
        this.setTitle(PullRequestActionNames.createPullRequestLabel());
        this.getLogger().setText("Create");
        this.setPlacer("review.createPullRequest", 500, placement);
    }

    @Override
    protected @NotNull Control createMainControl(@NotNull Composite parent) {
        Composite root = WidgetFactory.createPanel(parent);
        // The combo is labelled with the source branch and an arrow, so the row reads source ⇒
        // target.
        AssigneeSearchField assigneeSearch = new AssigneeSearchField(this, sourceBranch.getDisplayName() + " ⇒", root);
        this.targetBranchField = new TargetBranchEditor(this, assigneeSearch);
        // Items are sorted with RefNameComparator, and the fallback below takes the first of them.
        List targets = CollectionUtils.sortedCopy(this.targetBranches, RefNameComparator.INSTANCE);
        this.targetBranchField.setItems(targets);
        CommitRef3 head = this.repository.getBranch(false);
        // Initial target, in order of preference: the git-flow develop ref if it is a target, then
        // the current branch from getBranch(false) if it is a target, then the first sorted
        // target. With no targets, nothing is selected.
        if (this.existingRequest != null && this.existingRequest.getDevelopRef() != null && this.targetBranches.contains(this.existingRequest.getDevelopRef())) {
            this.targetBranchField.setSelectedItem(this.existingRequest.getDevelopRef());
        } else if (this.targetBranches.contains(head)) {
            this.targetBranchField.setSelectedItem(head);
        } else {
            Iterator targetIterator = targets.iterator();

            // select the first target that differs from the source branch
            while(targetIterator.hasNext()) {
                CommitRef3 target = (CommitRef3)targetIterator.next();
                if (!Objects.equals(target, this.sourceBranch)) {
                    this.targetBranchField.setSelectedItem(target);
                    break;
                }
            }
        }

        this.messageEditor = new MultiLineTextField("Message", true, 300, 75, root);
        this.assigneesEditor = createAssigneesEditor(this.userRegistry, root);
        // Registering the dialog as checker makes checkEditor run for these three editors.
        this.getEditorRegistrar().registerCheckingEditor(this.targetBranchField.getModel(), this);
        this.getEditorRegistrar().registerCheckingEditor(this.messageEditor, this);
        this.getEditorRegistrar().registerCheckingEditor(this.assigneesEditor, this);
        this.targetBranchField.addListener(this.uiTracker);
        this.messageEditor.addListener(this.uiTracker);
        this.assigneesEditor.addListener(this.uiTracker);
        // Wrap width for the help labels, scaled by the DPI factor; a factor of 2 gives 800.
        int width = 400 * WidgetUtils.getDpiFactorOf(root);
        GridBuilder grid = GridBuilder.create(root);
        grid.startGrid();
        grid.startColumns();
        grid.startSection();
        grid.add(LayoutBuilder2.centeredRow(root).addFilled(this.targetBranchField.getModel()).getLayout(), grid.leftColumn(), 0, 1, 3);
        grid.addSpacing();
        grid.addAligned(this.messageEditor.getHeaderControl(), grid.leftColumn(), 0, 1, 3, Alignment.FILL, Alignment.BEGIN);
        grid.endRow();
        grid.add(this.messageEditor.getControl(), grid.rightColumn(), 0, 1, 3);
        grid.endRow();
        grid.add(ControlFactory.createLabel("The message will be displayed for the pull request node and will be the default commit message when integrating the pull request.", DisplayManager.getDispatcher().getDefaultFont(), width, root), grid.leftColumn(), 0, 1, 3);
        grid.addSpacing();
        grid.addControl(this.assigneesEditor, grid.leftColumn(), 0);
        grid.endRow();
        grid.add(ControlFactory.createLabel("The pull request will be highlighted to those users which are listed as assignees.", DisplayManager.getDispatcher().getDefaultFont(), width, root), grid.leftColumn(), 2, 1, 1);
        return root;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == this.messageEditor) {
            // A null text raises a ValidationException with no message.
            if (this.messageEditor.getText() == null) {
                throw new ValidationException();
            }
        } else if (editor == this.targetBranchField.getModel()) {
            CommitRef3 target = (CommitRef3)this.targetBranchField.getSelectedItem();
            // A pull request already indexed for this source and target blocks the choice.
            ReviewPullRequest request = this.pullRequestIndex.getByHeads(this.sourceBranch, target);
            if (request != null) {
                throw new ValidationException("There already exists a pull requests from '" + this.sourceBranch.getNameWithoutRemote() + "' to '" + target.getNameWithoutRemote() + "'.");
            }
        } else if (editor == this.assigneesEditor) {
            String onlineUsers = this.assigneesEditor.getNonNullValue();
            // The text is parsed here only to raise a ValidationException. The result is dropped
            // and parsed again in hasChildShells.
            parseAssignees(onlineUsers, this.userRegistry);
        }

    }

    @Override
    protected void hasChildShells() {
        // Copies values out of the widgets into fields; the task reads them through the getters.
        this.message = Assertions.requireNotNull(this.messageEditor.getText());
        this.selectedTarget = (CommitRef3)this.targetBranchField.getSelectedItem();

        try {
            // addAll appends, so each run of this method adds its parse to the list.
            this.assignees.addAll(parseAssignees(this.assigneesEditor.getNonNullValue(), this.userRegistry));
        } catch (ValidationException ex) {
            // The same parse is the assignee editor's check, so a failure here is reported as a
            // BugException rather than as bad input.
            throw new BugException(ex);
        }

        super.hasChildShells();
    }

    @Override
    protected void focusFirstControl() {
        // Focus starts in the message editor rather than in the target chooser at the top.
        this.messageEditor.focus();
    }

    @NotNull
    public String getMessage() {
        return this.message;
    }

    @NotNull
    public CommitRef3 getTarget() {
        return this.selectedTarget;
    }

    @NotNull
    public List getAssignees() {
        // Read-only view of the captured list.
        return Collections.unmodifiableList(this.assignees);
    }
}
