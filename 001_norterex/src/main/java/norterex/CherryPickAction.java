/*
 * Cherry-pick action in two variants, built by the factory methods without and with fix-up mode. A
 * single commit goes through confirmCherryPick with the paths of the focused nodes, while several
 * commits go straight to cherryPick. Each call builds a fresh CherryPickTask from the action
 * context's executor and UI context.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class CherryPickAction extends AbstractPickCommitAction
{
  public static Action createPlain(RevisionViewModel historyData)
  {
    return new CherryPickAction(historyData, false);
  }
  
  public static Action createWithUpdate(RevisionViewModel historyData)
  {
    return new CherryPickAction(historyData, true);
  }

  /**
   * Private, so the two factory methods are the only way to build the action; the label and the
   * "cherry-picking" string are passed to the base class.
   */
  private CherryPickAction(RevisionViewModel historyData, boolean isFixUpMode)
  {
    super(historyData, isFixUpMode, CherryPickStrings.getLabel(), "cherry-picking");
  }

  @Override
  protected void pickCommit(@NotNull RepositoryInfo handle, @NotNull Sha1Digest commitHash, @NotNull List focusedRefs, @NotNull ActionContext userAction)
  {
    // The selected file nodes are unwrapped into their paths before the cherry-pick is confirmed.
    createPerformer(userAction).confirmCherryPick(handle, commitHash, (List) focusedRefs.stream().map(item -> ((BaseCommitNode) item).getPath()).collect(Collectors.toList()));
  }

  @Override
  protected void pickCommits(@NotNull RepositoryInfo handle, @NotNull List focusedCommits, @NotNull ActionContext userAction)
  {
    createPerformer(userAction).cherryPick(handle, focusedCommits);
  }

  private CherryPicker createPerformer(@NotNull ActionContext userAction)
  {
    return new CherryPickTask(this, "git.cherryPick.std", userAction.getExecutor(), userAction.getUiContext());
  }
}
