/*
 * Dialog page for editing a pull request's description and assignees. It fills one text field from
 * every recorded version of the request and an assignee field from the request's logins. Both
 * fields are registered for validation through checkEditor. hasChildShells stores the final
 * description and parsed reviewers, which getDescription and getReviewers return afterwards, so
 * callers must read them only after that step.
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

final class PullRequestEditPage extends ConfigurableDialog implements EditorChecker
{


  private final ReviewPullRequest pullRequest;
  private final ReviewUserList remoteRefs;
  private final List reviewers = new ArrayList();

  private MultiLineTextField titleAndDescriptionField;
  private TextField assigneeField;

  private String description;


  public PullRequestEditPage(
    @NotNull ReviewPullRequest pullRequest,
    @Nullable ReviewUserList remoteRefs,
    @NotNull WindowPlacementProvider placementProvider,
    @NotNull ShellScope shellScope)
  {
    super(
      268437616,
      "sgReviewPullRequestEdit",
      "Edit Pull Request",
      "Edit pull request description and assignee.",
      shellScope);
    this.pullRequest = pullRequest;
    this.remoteRefs = remoteRefs;

    setTitle("Edit Pull Request");
    getLogger().setText("Edit");

    final int height = 500;
    setPlacer("review.createPullRequest", height, placementProvider);
  }


  @NotNull
  @Override
  protected Control createMainControl(@NotNull Composite parent)
  {
    final Composite panel = WidgetFactory.createPanel(parent);

    // More than one event means diverged versions, and the user is warned to merge them by hand in
    // the field below.
    if (pullRequest.getEvents().size() > 1)
    {
      setWarning(
        "There are multiple, diverged versions of the Pull Request. Check and correct description and warnings.");
    }

    titleAndDescriptionField = new MultiLineTextField("Title and Description", true, 300, 75, panel);
    final List reviewVersions = pullRequest.getEvents();
    // A single version's message is shown unchanged. Otherwise each version gets a header line,
    // with a newline between entries, e.g. two versions give "--- A ---\n<msgA>\n--- B
    // ---\n<msgB>".
    if (reviewVersions.size() == 1)
    {
      titleAndDescriptionField.setValue(((NoteEntry) reviewVersions.iterator().next()).getMessage().getContent());
    }
    else
    {
      final StringBuilder sb = new StringBuilder();
      for (

          final Iterator iter = reviewVersions.iterator();
          iter.hasNext();
          )
      {
        final NoteEntry reviewVersion = (NoteEntry) iter.next();
        final EntryLabel entryLabel = EntryLabel.of(reviewVersion);

        sb.append("--- ").append(entryLabel.getLabel()).append(" ---\n");
        sb.append(reviewVersion.getMessage().getContent());

        if (iter.hasNext())
        {
          sb.append("\n");
        }
      }
      titleAndDescriptionField.setValue(sb.toString());
    }

    assigneeField = CreateReviewPullRequestDialog.createAssigneesEditor(remoteRefs, panel);
    final StringBuilder assignees = new StringBuilder();
    // Each string from getComments is treated as a login and shown as the first alias of the
    // matching user when one exists, otherwise as the login itself, joined by ", ".
    for (

        final Iterator iter = pullRequest.getComments().iterator();
        iter.hasNext();
        )
    {
      final String login = (String) iter.next();
      final ReviewUser user = remoteRefs != null ? remoteRefs.findUser(login) : null;

      final String name = user != null && user.getAliases().size() > 0 ? user.getAliases().getFirst() : login;
      assignees.append(name);
      if (iter.hasNext())
      {
        assignees.append(", ");
      }
    }
    assigneeField.setValue(assignees.toString());

    getEditorRegistrar().registerCheckingEditor(titleAndDescriptionField, this);
    getEditorRegistrar().registerCheckingEditor(assigneeField, this);

    titleAndDescriptionField.addListener3(uiTracker);
    assigneeField.addListener3(uiTracker);

    // layout
    final GridBuilder pl = GridBuilder.of(panel);
    pl.start();
    pl.margins();
    pl.spacing();

    pl.addAligned(
      titleAndDescriptionField.getHeaderControl(),
      pl.currentColumn(), 0, 1, 3, Alignment.FILL,
      Alignment.BEGIN);
    pl.nextRow();

    pl.addSpanning(titleAndDescriptionField.getControl(), pl.currentRow(), 0, 1, 3);
    pl.nextRow();

    pl.addSimple(assigneeField, pl.currentColumn(), 0);

    return panel;
  }


  @Override
  public void checkEditor(@NotNull Editor editor)
    throws ValidationException
  {
    // A null title is rejected; the assignee text is valid only if parseAssignees accepts it, and
    // its result is discarded here.
    if (editor == titleAndDescriptionField)
    {
      final String value = titleAndDescriptionField.getValue();
      if (value == null)
      {
        throw new ValidationException();
      }
    }
    else
    {
      if (editor == assigneeField)
      {
        CreateReviewPullRequestDialog.parseAssignees(assigneeField.getNonNullValue(), remoteRefs);
      }
    }
  }


  @Override
  protected void hasChildShells()
  {
    // The same parse already runs in checkEditor for the assignee field, so a ValidationException
    // here is reported as a BugException rather than to the user.
    description = Assertions.requireNotNull(titleAndDescriptionField.getValue());

    try
    {
      reviewers.addAll(CreateReviewPullRequestDialog.parseAssignees(assigneeField.getNonNullValue(), remoteRefs));
    }
    catch(ValidationException e)
    {
      throw new BugException(e);
    }

    super.hasChildShells();
  }


  @Override
  protected void focusFirstControl()
  {
    titleAndDescriptionField.focus();
  }


  @NotNull
  public String getDescription()
  {
    return description;
  }


  /**
   * Returns an unmodifiable view over the internal list, which stays empty until hasChildShells
   * has run.
   */
  @NotNull
  public List getReviewers()
  {
    final List unmodifiableList = Collections.unmodifiableList(reviewers);
    return unmodifiableList;
  }
}
