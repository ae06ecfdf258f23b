/*
 * Builds the context menu for refs by passing a fixed sequence of action ids to a TreeNavigator,
 * with clearSelection calls between runs of select calls. Subclasses supply two hooks:
 * addLocalItems runs after the reveal-commit group, and addRemoteItems runs last. Both hooks
 * receive the same refs list and navigator. A Subtree submenu is filled through its own navigator
 * before it is attached, and a constructor flag decides whether the log action is offered.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.ActionIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRefContextMenu extends AbstractRefHandler {
  /**
   * Set once from the constructor argument and read only by process, to decide on the log entry.
   */
  private final boolean includeExtras;

  /**
   * Called in the middle of process, after the reveal-commit group; refs may be null and is passed
   * through unchanged.
   */
  protected abstract void addLocalItems(@Nullable List coll, @NotNull TreeNavigator navigator);

  protected abstract void addRemoteItems(@Nullable List coll, @NotNull TreeNavigator navigator);

  protected AbstractRefContextMenu(boolean logShowEnabled) {
    this.includeExtras = logShowEnabled;
  }

  /**
   * Final, so subclasses can change the menu only through the two hooks; the order of calls here
   * is the order in which items are offered to the navigator.
   */
  public final void process(@Nullable List refs, @NotNull TreeNavigator navigator) {
    navigator.select(ActionIds.checkout);
    navigator.clearSelection();
    navigator.select(ActionIds.branchAdd);
    navigator.select(ActionIds.branchAddTag);
    navigator.select(ActionIds.flowFeatureStart);
    navigator.select(ActionIds.flowHotfixStart);
    navigator.select(ActionIds.flowReleaseStart);
    navigator.select(ActionIds.flowSupportStart);
    navigator.select(ActionIds.stashApply);
    navigator.clearSelection();
    navigator.select(ActionIds.revealCommit);
    navigator.select(ActionIds.revealCommitWithHead);
    navigator.select(ActionIds.revealCommitExtend);
    navigator.clearSelection();
    this.addLocalItems(refs, navigator);
    navigator.clearSelection();
    navigator.select(ActionIds.flowIntegrateDevelop);
    navigator.select(ActionIds.flowFeatureFinish);
    navigator.select(ActionIds.flowHotfixFinish);
    navigator.select(ActionIds.flowReleaseFinish);
    navigator.clearSelection();
    navigator.select(ActionIds.merge);
    navigator.select(ActionIds.rebaseHeadTo);
    navigator.select(ActionIds.fastForward);
    // The submenu entries are selected on subtreeMenu first, and addSubtree then attaches it at
    // this point in the sequence.
    TreeNavigator subtreeMenu = navigator.subtree("Subtree");
    subtreeMenu.select(ActionIds.subtreeSplit);
    subtreeMenu.select(ActionIds.subtreeReset);
    subtreeMenu.clearSelection();
    subtreeMenu.select(ActionIds.subtreePush);
    navigator.addSubtree(subtreeMenu);
    navigator.clearSelection();
    navigator.select(ActionIds.push);
    navigator.select(ActionIds.pushTo);
    navigator.select(ActionIds.pushToGerrit);
    navigator.select(ActionIds.reviewPullRequestCreate);
    navigator.clearSelection();
    // When the flag is false, only the log entry is skipped; stashRename still follows in the same
    // run.
    if (this.includeExtras) {
      navigator.select(ActionIds.log);
    }

    navigator.select(ActionIds.stashRename);
    navigator.clearSelection();
    navigator.select(ActionIds.reset);
    navigator.select(ActionIds.resetAdvanced);
    navigator.clearSelection();
    navigator.select(ActionIds.branchRename);
    navigator.select(ActionIds.branchDelete);
    navigator.select(ActionIds.forgetCommit);
    navigator.clearSelection();
    navigator.select(ActionIds.branchSetTracking);
    navigator.select(ActionIds.branchResetTracking);
    navigator.select(ActionIds.fetch);
    navigator.select(ActionIds.remoteFetch);
    navigator.select(ActionIds.remoteFetchMore);
    navigator.clearSelection();
    navigator.select(ActionIds.remoteRename);
    navigator.clearSelection();
    navigator.select(ActionIds.remoteDelete);
    navigator.select(ActionIds.stashDrop);
    navigator.clearSelection();
    navigator.select(ActionIds.copyCommitId);
    navigator.select(ActionIds.copyCommitMessage);
    navigator.select(ActionIds.remoteCopyUrl);
    navigator.clearSelection();
    navigator.select(ActionIds.setDepth);
    navigator.select(ActionIds.remoteProperties);
    navigator.clearSelection();
    this.addRemoteItems(refs, navigator);
  }
}
