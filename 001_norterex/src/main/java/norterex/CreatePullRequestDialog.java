/*
 * Dialog for creating a pull request that adds a free-text reviewers field to the shared pull
 * request dialog. layoutExtras builds the field and a hint label, applyChanges turns the entered
 * text into a list of non-empty names, and getReviewers exposes that list read-only.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestDialog extends AbstractPullRequestDialog {
  private TextField reviewersField;
  /**
   * Stays empty until applyChanges runs, so getReviewers returns an empty list before the dialog
   * is applied.
   */
  private List reviewers = new ArrayList();

  public CreatePullRequestDialog(
    @NotNull Set ids,
    @NotNull CommitRef3 ref,
    @NotNull BitbucketServerRepositoryId id,
    @Nullable String version,
    @NotNull UiState state,
    @NotNull ShellScope owner) {

    super(
      "sgStashaPullRequestCreate", "Create a Pull Request",
      "Send pull request to another repository or branch.",
      ids,
      ref,
      null,
      id,
      version,
      state,
      "stasha." + id.getOwnerKey() + "." + id.getDisplayName(),
      PullRequestTerms.terms, "stash.createPullRequest", owner);
  }

  @Override
  protected void layoutExtras(Composite box, GridBuilder gb, MnemonicAssigner ma, CheckerRegistry cr) {
    reviewersField = new TextField("Reviewers (optional)", false, box);
    reviewersField.setMnemonicAssigner(ma);

    gb.startRow();
    // The reviewers row spans every column of the grid.
    gb.add(
      LayoutBuilder2.centeredRow(box)
        .addFilled(reviewersField)
        .getLayout(),
      gb.columnCount(),
      0,
      1,
      3);

    gb.startRow();
    // The hint label width is 400 scaled by the widget's DPI factor.
    gb.add(
      ControlFactory.createLabel(
        "Enter a comma-separated list of Bitbucket usernames (=login names).",
        DisplayManager.getDispatcher().getDefaultFont(),
        400 * WidgetUtils.getDpiFactorOf(box),
        box),
      gb.columnCount(), 0, 1, 3);
  }

  @Override
  protected void applyChanges() {
    // Commas, semicolons and spaces all act as separators, so names may be given in any mix of
    // them.
    reviewers = new ArrayList(StringUtils.split(reviewersField.getNonNullValue(), ",; ", false));

    // remove empty strings
    final Iterator iter = reviewers.iterator();
    while (iter.hasNext()) {
      if (StringUtils.isNullOrEmpty((String)iter.next())) {
        iter.remove();
      }
    }
  }

  @NotNull
  public List getReviewers() {
    // Returns a read-only view, so callers cannot change the dialog's reviewer list.
    final List list = Collections.unmodifiableList(reviewers);
    return list;
  }
}
