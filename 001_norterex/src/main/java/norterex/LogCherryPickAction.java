/*
 * Menu action that cherry-picks from the log selection in one of two ways. When the selection
 * resolves to a merge commit whose listed file changes all have merged sources and actual changes,
 * those changes are picked from that commit. Otherwise the selected commits are picked. Enablement
 * needs a branch in the selected repository and one of these two cases. The work is delegated to a
 * CherryPickCommitSource built from the action context and options.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

final class LogCherryPickAction extends BaseFileAction {
  private final CherryPicker picker;

  public static boolean canCherryPick(@NotNull final LogWindowSelection rowSelection) {
    // Nothing selected means nothing to pick, whatever else holds.
    if (!rowSelection.hasNode(true)) {
      return false;
    }
    else {
      return areAllPickable(rowSelection) || getSelectedCommits(rowSelection).size() > 0;
    }
  }

  /**
   * Needs a common entry with a commit id and a non-empty change list in which every change has a
   * merged source and is not UNCHANGED. Example: two changes with merged sources where one is
   * UNCHANGED give false, as does any change with a null source.
   */
  public static boolean areAllPickable(@NotNull final LogWindowSelection rowSelection) {
    final NullablePair<List<ChangeStatusInfo>, Sha1Digest> mergePair =
        rowSelection.findCommonEntry();
    if (mergePair != null && mergePair.second != null) {
      final List<ChangeStatusInfo> changes = mergePair.first;
      if (changes.isEmpty()) {
        return false;
      }
      else {
        for (final ChangeStatusInfo status : changes) {
          final ChangeRef source = status.getSource();
          if (source != null && source.isMerged()) {
            if (status.getChangeKind() == FileChangeKind.UNCHANGED) {
              return false;
            }
          }
          else {
            return false;
          }
        }

        return true;
      }
    }
    else {
      return false;
    }
  }

  @NotNull
  public static List<RefNodeInfo> getSelectedCommits(@NotNull final LogWindowSelection rowSelection) {
    return rowSelection.getCommits(false, true);
  }

  public LogCherryPickAction(@NotNull final LogWindowSelection commitSelection, @NotNull final ActionContext3 stuff,
                           @NotNull final ActionOptions mergeOptions) {
    super(commitSelection);
    picker = new CherryPickCommitSource(this, "git.cherryPick.log", stuff, mergeOptions);
    // Runs after the picker is created so the first enablement check sees a fully built action.
    refreshState();
  }

  protected boolean isApplicable(@NotNull final LogWindowSelection rowSelection) {
    // Without a branch in the selected repository the action stays disabled, even when commits are
    // selected.
    if (!RepositoryActionBase
        .hasBranch(rowSelection.findRepository(true))) {
      return false;
    }
    else {
      return canCherryPick(rowSelection);
    }
  }

  protected void runCherryPick(@NotNull final LogWindowSelection rowSelection) {
    // A pickable pair means picking the listed changes from the merge commit, so its commit must be
    // present; otherwise the selected commits are picked.
    final RepositoryInfo repository = rowSelection
        .getRepository(true);
    final NullablePair<List<ChangeStatusInfo>, Sha1Digest> mergePair =
        rowSelection.findCommonEntry();
    // areAllPickable queries the common entry again; when it returns true that entry's commit id
    // is non-null, which is what requireNotNull relies on.
    if (mergePair != null && areAllPickable(rowSelection)) {
      picker
          .confirmCherryPick(repository, Assertions.requireNotNull(mergePair.second), mergePair.first.stream().map(change -> {
            return change.getRef();
          }).collect(Collectors.toList()));
    }
    else {
      // Fallback path, also taken when the merge entry exists but fails the pickability rules.
      final List<RefNodeInfo> changeSets = getSelectedCommits(rowSelection);
      picker.cherryPick(repository, changeSets);
    }
  }

  @Override
  protected boolean doAccept(@NotNull final CommandAwareComponent component) {
    // Acceptance uses the full check, including the branch requirement; execute does not recheck.
    return isApplicable((LogWindowSelection) component);
  }

  @Override
  protected void execute(@NotNull final Object o) {
    runCherryPick((LogWindowSelection) o);
  }
}
