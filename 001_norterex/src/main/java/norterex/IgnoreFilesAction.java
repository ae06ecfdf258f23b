/*
 * Opens the ignore dialog for untracked files in the commit file set. findBranches filters that
 * set for untracked entries. isStageable needs an active filter and at least one match,
 * isEnabledFor applies that test to the context's commit options, and execute hands the same
 * filtered collection to IgnoreCommand.openIgnoreDialog.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IgnoreFilesAction extends FileSelectionAction {
  public IgnoreFilesAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected boolean isStageable(@NotNull FileSet fileSet) {
    if (fileSet == null) {
      argumentNotNull(0);
    }
    // The filter runs again on every call, here and in execute, so each result reflects the file
    // set at that moment.
    return fileSet.isFilterActive() && findBranches(fileSet).size() > 0;
  }

  @Override
  protected boolean isEnabledFor(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(1);
    }
    // The action context may be null here, because only the commit options are consulted.
    return isStageable(repoContext.getCommitOptions());
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(2);
    }
    if (context == null) {
      argumentNotNull(3);
    }
    IgnoreCommand.openIgnoreDialog(findBranches(repoContext.getCommitOptions()), context.getWorkspace(), context.getUiContext(), getErrorHandler());
  }

  @NotNull
  private static Collection findBranches(FileSet fileSet) {
    // Keeps an entry when its work-tree status is UNTRACKED and its index status is null or
    // REMOVED. For example, an untracked file with no index entry is kept, while an untracked file
    // with any other index status is dropped.
    Collection collection = fileSet.filter(
        (indexStatus, worktreeStatus, kind) ->
            worktreeStatus == WorkTreeFileStatus.UNTRACKED
                && (indexStatus == null || indexStatus == IndexStatus.REMOVED), PairMatcher.ANY);

    // A null result raises IllegalStateException through index 4 instead of reaching callers,
    // which rely on a non-null collection.
    if (collection == null) {
      argumentNotNull(4);
    }
    return collection;
  }

  private static void argumentNotNull(int i) {
    // Index 4 reports a null return value with no format arguments and an IllegalStateException.
    // Index 3 reports parameter "1", and the remaining indices report "0" with
    // IllegalArgumentException.
    String template;
    switch (i) {
      case 4:
        template = "@NotNull method must not return null";
        break;
      default:
        template = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] objects;
    switch (i) {
      case 4:
        objects = new Object[0];
        break;
      default:
        objects = new Object[1];
        break;
    }
    switch (i) {
      case 3:
        objects[0] = "1";
        break;
      case 4:
        break;
      default:
        objects[0] = "0";
        break;
    }
    String message = String.format(template, objects);
    RuntimeException exception;
    switch (i) {
      case 4:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
    }
    throw exception;
  }
}
