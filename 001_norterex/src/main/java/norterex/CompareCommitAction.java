/*
 * Base for actions that turn a ref in the log selection into a Revelation and hand it to
 * RevelationListener.onRevealed. doAccept and isAvailable require the CopyableContext to be in
 * full-log mode and then check which refs the selection holds. execute walks those refs in a fixed
 * order to find one target. Named refs are mapped to a commit through AnchorTracker and the
 * RootSetManager map for the current repository state, while a selected HEAD uses the head commit
 * id directly. Subclasses only choose what createRevelation builds; the static factories construct
 * the variants.
 */
package norterex;

import java.util.Objects;

import com.miratra.norterex.ActionIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CompareCommitAction extends BaseFileAction {
   /**
    * Used only when an anchor resolves to no commit in revealAnchor.
    */
   private static final Logger2 logRevealer = Log.getLogger("norterex.log.reveal");
   private final CopyableContext selection;
   private final LogGraphPresenter nodeFilter;
   private final AnchorTracker repositoryView;
   private final RevelationListener viewerHost;
   /**
    * Read for the revealLocalBranch flag; when set, the flag skips the local-or-tracked question.
    */
   final OptionStore settings;
   private final ShellScope owner;
   /**
    * Passed to getBranchNode every time the selection's refs are read, so acceptance, availability
    * and execution all read them the same way.
    */
   private final boolean includeHistory;

   @NotNull
   protected abstract Revelation createRevelation(@NotNull Sha1Digest commitId, @Nullable Titled refAnchor);

   /**
    * Builds the variant with includeHistory true and sets no id or text here; the two factories
    * below pass false and set both.
    */
   public static Action createReveal(@NotNull CopyableContext selection, LogWindowSelection commitSelection, LogGraphPresenter nodeFilter, RevelationListener viewerHost, AnchorTracker repositoryView, OptionStore settings, ShellScope owner) {
      return new SetCompareCommitAction(selection, true, nodeFilter, repositoryView, viewerHost, commitSelection, settings, owner);
   }

   public static Action createCompareWithHead(@NotNull CopyableContext selection, LogWindowSelection commitSelection, LogGraphPresenter nodeFilter, RevelationListener viewerHost, AnchorTracker repositoryView, OptionStore settings, ShellScope owner) {
      Action action = new SetSelectionPolicy(selection, false, nodeFilter, repositoryView, viewerHost, commitSelection, settings, owner, selection);
      action.setActionId(ActionIds.revealCommitWithHead);
      action.setText("Compare with HEAD");
      return action;
   }

   public static Action createCompareWithSelected(@NotNull CopyableContext selection, LogWindowSelection commitSelection, LogGraphPresenter nodeFilter, RevelationListener viewerHost, AnchorTracker repositoryView, OptionStore settings, ShellScope owner) {
      Action action = new ExtendSelectionPolicy(selection, false, nodeFilter, repositoryView, viewerHost, commitSelection, settings, owner);
      action.setActionId(ActionIds.revealCommitExtend);
      action.setText("Compare with Selected Commit");
      return action;
   }

   CompareCommitAction(@NotNull CopyableContext selection, boolean includeHistory, @NotNull LogGraphPresenter nodeFilter, @NotNull AnchorTracker repositoryView, @NotNull RevelationListener viewerHost, @NotNull LogWindowSelection commitSelection, @NotNull OptionStore settings, @NotNull ShellScope owner) {
      super(commitSelection);
      this.selection = selection;
      this.includeHistory = includeHistory;
      this.nodeFilter = nodeFilter;
      this.repositoryView = repositoryView;
      this.viewerHost = viewerHost;
      this.settings = settings;
      this.owner = owner;
      // Runs after every field is assigned, so anything it reaches through the overrides here sees
      // those fields set.
      this.refreshState();
   }

   /**
    * Accepts a selection in which exactly one of the kinds that revealSelection reads (HEAD and
    * its five lists) holds a single item. For example, one branch together with one tag sums to 2
    * and is rejected.
    */
   protected boolean isSingleRef(@NotNull LogWindowSelection commitSelection) {
      if (!this.selection.isFullLog()) {
         return false;
      } else {
         BranchesViewSelection refNode = this.getRefInfo(commitSelection);
         return (refNode.isOwned() ? 1 : 0) + (refNode.isSingleRef() ? 1 : 0) + (refNode.hasSingleBranchRef() ? 1 : 0)
                 + (refNode.hasSingleStash() ? 1 : 0) + (refNode.hasSingleTagRef() ? 1 : 0)
                 + (refNode.hasSingleRemoteName() ? 1 : 0) == 1;
      }
   }

   /**
    * Reports a target when HEAD or any of those lists is selected, even if doAccept rejects it.
    */
   protected boolean hasRef(@NotNull LogWindowSelection commitSelection) {
      if (!this.selection.isFullLog()) {
         return false;
      } else {
         BranchesViewSelection refNode = this.getRefInfo(commitSelection);
         return refNode.isOwned() || refNode.hasRefs() || refNode.hasAnyBranchRef()
                 || refNode.hasStashes() || refNode.hasTagRefs() || refNode.hasRemoteNames();
      }
   }

   /**
    * Tries each kind in order and uses the first item found: first ref, then first branch ref,
    * stash, tag ref and remote name. HEAD is handled only when all five are absent.
    */
   protected void revealSelection(@NotNull LogWindowSelection commitSelection) {
      BranchesViewSelection refNode = this.getRefInfo(commitSelection);
      BranchNode branch = refNode.firstRef();
      if (branch != null) {
         this.revealAnchor(branch);
      } else {
         BranchNode pushBranch = refNode.firstBranchRef();
         if (pushBranch != null) {
            this.revealAnchor(pushBranch);
         } else {
            BranchesCommitEntry commit = refNode.firstStash();
            if (commit != null) {
               this.revealAnchor(commit);
            } else {
               StashEntry stash = refNode.firstTagRef();
               if (stash != null) {
                  this.revealAnchor(stash);
               } else {
                  ExtendedRefListener worktree = refNode.firstRemoteName();
                  if (worktree != null) {
                     this.revealAnchor(worktree);
                  } else {
                     // Reaching this point means none of the five lists had an item, so HEAD has
                     // to be the selected entry.
                     Assertions.assertTrue(refNode.isOwned());
                     RepositoryLog repoScan = this.selection.getNodeCache();
                     // Without a node cache there is no state to read a head id from, so nothing
                     // is revealed.
                     if (repoScan == null) {
                        return;
                     }

                     Sha1Digest head = repoScan.getState().getHeadId();
                     // A null head id reveals nothing; otherwise the commit is revealed with the
                     // root anchor.
                     if (head != null) {
                        this.revealCommit(head, RefAnchor.ROOT);
                     }
                  }
               }
            }
         }
      }
   }

   @NotNull
   private BranchesViewSelection getRefInfo(@NotNull LogWindowSelection commitSelection) {
      BranchesViewSelection refNode = commitSelection.getBranchNode(this.includeHistory);
      return refNode;
   }

   /**
    * Needs both the presenter's node cache and the context's root set. If either is null, or the
    * tracker has no anchor for the ref, it returns without revealing or logging anything.
    */
   private void revealAnchor(NamedRef rrefP) {
      RepositoryLog repoScan = this.nodeFilter.getNodeCache();
      RootSetManager rootMgr = this.selection.getRootSet();
      if (repoScan != null && rootMgr != null) {
         Titled anchor = this.repositoryView.getAnchor(rrefP);
         if (anchor == null) {
            return;
         }

         // Maps anchors to commit ids for the current repository state. It is consulted only on
         // the final path, after the branch check below has passed.
         NodeRegistry anchorToCommit = rootMgr.getRootMap(repoScan.getState());
         if (rrefP instanceof BranchNode) {
            BranchNode branch = (BranchNode)rrefP;
            CommitRef3 trackingStatus = branch.getTrackedBranch();
            Sha1Digest rrefCommit = branch.getRepository();
            CommitRef3 rref = branch.getState();
            Sha1Digest commit = branch.getTrackedRemote();
            // The question is asked only when the branch has a tracked branch, its tracked id is
            // non-null, and that id differs from the one returned by getRepository. When the two
            // ids are equal, the code falls through to the normal anchor lookup.
            if (trackingStatus != null && commit != null && !Objects.equals(rrefCommit, commit)) {
               String revealLocalBranch = "revealLocalBranch";
               // With the stored flag set, the id from getRepository is revealed under the ref's
               // own anchor, without asking.
               if (this.settings.getFlag(revealLocalBranch, false)) {
                  this.revealCommit(rrefCommit, anchor);
                  return;
               }

               // The tracked side gets an anchor built directly from the tracked ref rather than
               // one looked up in the tracker.
               Titled anchor2 = RefAnchor.of(trackingStatus);
               // 询问用户reveal本地分支还是跟踪分支
               RevealLocalBranchOption om = new RevealLocalBranchOption(this, "sgRevealCommitLocalOrTracked", this.getText(), "Do you want to reveal the local or the tracked branch?", "Select whether to reveal '" + rref.getShortName() + "' or '" + trackingStatus.getShortName() + "'.", "Reveal Local", "Reveal Tracked", true, false, this.owner);
               // PairSelectionAction receives both id-and-anchor pairs, and this method returns
               // here without revealing anything itself.
               om.show(new PairSelectionAction(this, rrefCommit, anchor, commit, anchor2));
               return;
            }
         }

         Sha1Digest commit = anchorToCommit.getValue(anchor);
         if (commit == null) {
            // A missing mapping is logged with the anchor's text, and nothing is revealed.
            logRevealer.error("Unknown commit for anchor '" + anchor + "'");
         } else {
            this.revealCommit(commit, anchor);
         }
      }
   }

   /**
    * Final, so every reveal from this class goes through the subclass's createRevelation and then
    * to the listener.
    */
   final void revealCommit(@NotNull Sha1Digest commit, @Nullable Titled rref) {
      this.viewerHost.onRevealed(this.createRevelation(commit, rref));
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return this.isSingleRef((LogWindowSelection)k);
   }

   @Override
   protected boolean isAvailable(@NotNull Object o) {
      return this.hasRef((LogWindowSelection)o);
   }

   @Override
   protected void execute(@NotNull Object o) {
      this.revealSelection((LogWindowSelection)o);
   }
}
