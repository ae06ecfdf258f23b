/*
 * Static helpers that check, confirm and launch rebases of HEAD. UI entry points such as
 * rebaseSelection and rebaseCommit funnel into rebaseOntoCommit, which checks blocking, rejects
 * unresolvable or no-op targets with a message, then submits a background task that picks a dialog
 * and returns it as a callback; the nested handler classes then submit the actual rebase
 * operation. The client-side methods confirmForkPointAndRebase and rebaseBranch both end in
 * startRebase, which uses the disableRebaseMerges setting and a merge-commit scan to decide
 * whether merges are rebased.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseHelper {
   /**
    * Kept as a property object and read on every no-op case in rebaseOntoCommit, so changes apply
    * without a restart.
    */
   private static final BooleanProperty invokeInteractive;
   /**
    * Snapshot taken once in the static initializer; later changes to the setting are not seen by
    * this class.
    */
   private static final boolean disableRebaseMerges;

   /**
    * Returns null when the rebase may proceed, otherwise a message. Commits gathered by walking
    * branchRef against ontoRef are rejected if any has more than one parent. Then, only if an
    * IgnoreFactory is given and its policy for the filter result disallows modifying, the ref
    * linked to the branch in the remote config is checked: none, or RenamePathWalker.isRenamed
    * holding in either direction between it and ontoRef, still allows the rebase; any other case
    * yields the force-push message.
    */
   @Nullable
   public static String checkRebasable(@NotNull CommitRef3 branchRef, @NotNull CommitRef3 ontoRef, @NotNull RepositoryClient client, @Nullable IgnoreFactory ignored, @NotNull ChangeFilter2 filter, @NotNull Flag monitor) throws GitException {
      Repository6 repository = client.openRepository();
      RenamePathWalker walker = RenamePathWalker.forTree(repository);
      List<Sha1Digest> ids = new ArrayList();
      walker.addSourcePath(repository.requireCommit(branchRef));
      walker.addTargetPath(repository.requireCommit(ontoRef));
      walker.collectPaths(ids, null, null, monitor);
      for (Sha1Digest id : ids) {
         if (repository.getCommit(id).getParents().size() > 1) {
            return "'" + branchRef.getNameWithoutRemote() + "' contains a merge commit which can't be rebased.";
         }
      }

      boolean rebasable = filter.matches(repository);
      if (ignored != null && !ignored.create(rebasable).isModifyAllowed()) {
         RefLink refLink = RemoteConfig.load(repository).findBranch(branchRef);
         CommitRef3 tracking = refLink != null ? refLink.getOldRef() : null;
         if (tracking == null) {
            return null;
         } else if (RenamePathWalker.isRenamed(tracking, ontoRef, repository, monitor)) {
            return null;
         } else if (RenamePathWalker.isRenamed(ontoRef, tracking, repository, monitor)) {
            return null;
         } else {
            return "'" + branchRef.getNameWithoutRemote() + "' is tracking a remote branch.\nAfter rebasing, commits would need to be force-pushed.\nIf you actually want to do that, select the option '" + PushStrings.getAllowModifyPushedLabel() + "' in the Preferences.";
         }
      } else {
         return null;
      }
   }

   /**
    * Rebases HEAD onto the node's own ref, or, for a flagged node, onto its tracked branch; a
    * flagged node without one returns silently.
    */
   public static void rebaseSelection(@NotNull BranchNode node, @NotNull RepositoryInfo repository, @NotNull ActionContext3 actionContext, @NotNull ActionOptions actionOptions, @Nullable OutputPatterns regExs) {
      CommitRef3 target = node.getState();
      if (node.isFlagged()) {
         target = node.getTrackedBranch();
         if (target == null) {
            return;
         }
      }

      rebaseOntoCommit(target, repository, actionContext, actionOptions, regExs, null);
   }

   /**
    * Wraps the raw digest in a DigestLabel so it takes the same path through rebaseOntoCommit as a
    * named target.
    */
   public static void rebaseCommit(@NotNull Sha1Digest commit, @NotNull RepositoryInfo repository, @NotNull ActionContext3 actionContext, @NotNull ActionOptions actionOptions, @Nullable OutputPatterns regExs) {
      rebaseOntoCommit(new DigestLabel(Assertions.requireNotNull(commit)), repository, actionContext, actionOptions, regExs, null);
   }

   /**
    * Skips rebaseOntoCommit's no-op checks and dialogs: once not blocked, it directly submits an
    * interactive rebase action built for commit.
    */
   public static void rebaseCommitWithConfirm(Sha1Digest commit, RepositoryInfo repository, ActionContext3 actionContext, ActionOptions actionOptions, @Nullable OutputPatterns regExs) {
      if (!ActionChecks.isBlocked(repository, RebaseStrings.getRebaseTitle(), true, true, actionContext, actionOptions)) {
         startInteractiveRebase(commit, repository, actionOptions, actionContext, regExs);
      }
   }

   /**
    * Checks blocking under the modify-commit title, then submits a path rebase action for commit;
    * this and unstageAndCommit differ only in the two flags passed to createPathRebaseAction and
    * in title and success message.
    */
   public static void amendPreviousCommit(Sha1Digest commit, RepositoryInfo repository, ActionContext3 actionContext, ActionOptions actionOptions) {
      if (!ActionChecks.isBlocked(repository, RebaseStrings.getModifyCommitTitle(), true, true, actionContext, actionOptions)) {
         CommandHandler rebaseAction = AbstractInteractiveRebaseAction.createPathRebaseAction(repository, commit, false, true, actionContext.getOperationHost(), actionOptions, actionOptions.getChangeCallback());
         OperationName data = new OperationName(RebaseStrings.getModifyCommitTitle());
         data.setSuccessMessage("Modify the previous commit and commit.");
         actionContext.getCommandContext().submit(rebaseAction, data);
      }
   }

   /**
    * Same steps as amendPreviousCommit, with the flags swapped to true, false and the split-commit
    * title.
    */
   public static void unstageAndCommit(Sha1Digest commit, RepositoryInfo repository, ActionContext3 actionContext, ActionOptions actionOptions) {
      if (!ActionChecks.isBlocked(repository, RebaseStrings.getSplitCommitTitle(), true, true, actionContext, actionOptions)) {
         CommandHandler rebaseAction = AbstractInteractiveRebaseAction.createPathRebaseAction(repository, commit, true, false, actionContext.getOperationHost(), actionOptions, actionOptions.getChangeCallback());
         OperationName data = new OperationName(RebaseStrings.getSplitCommitTitle());
         data.setSuccessMessage("Unstage unwanted changes for the 1st commit, and commit.");
         actionContext.getCommandContext().submit(rebaseAction, data);
      }
   }

   /**
    * True when the selection has a first ref; RebaseCommandHandler uses this for enablement.
    */
   public static boolean hasTargetCommit(BranchesViewSelection node) {
      return node.firstRef() != null;
   }

   /**
    * Returns false for a non-selectable node; otherwise true unless a first ref, a repository and
    * a flow config all exist and that ref's state is a flow feature branch. Example: a selectable
    * feature-branch node gives false with flow configured and true without it.
    */
   public static boolean isRebaseBlocked(BranchesViewSelection node, @Nullable RepositoryInfo repository) {
      if (!node.isSelectable()) {
         return false;
      } else {
         BranchNode branchNode = node.firstRef();
         if (branchNode == null) {
            return true;
         } else if (repository == null) {
            return true;
         } else {
            GitFlowConfig flow = repository.getFlowConfig();
            return flow == null ? true : !flow.isFeature(branchNode.getState());
         }
      }
   }

   /**
    * Rebases HEAD onto branchRef after three synchronous checks that each end with a message: an
    * unresolvable target, a target equal to HEAD, and a target equal to HEAD's first parent.
    * Example: with HEAD at c2 whose first parent is c1, choosing c1 shows the onto-its-parent note
    * and submits nothing. Otherwise the merge analysis runs in a submitted task, which returns
    * null or a callback that opens the next dialog with the scope ctx2 it receives.
    */
   public static void rebaseOntoCommit(@NotNull NamedRef2 branchRef, @NotNull RepositoryInfo repository, @NotNull ActionContext3 actionContext, @NotNull ActionOptions actionOptions, @Nullable OutputPatterns regExs, @Nullable EnvironmentAction environment) {
      if (!ActionChecks.isBlocked(repository, RebaseStrings.getRebaseTitle(), true, true, actionContext, actionOptions)) {
         RepoContext4 context = repository.getRefDatabase();
         Sha1Digest headCommit = context.getHeadValue();
         Sha1Digest ontoCommit = context.lookupValue(branchRef);
         ShellScope scope = actionContext.getShellScope();
         if (ontoCommit == null) {
            MessageDialogs.showWarningLater("sgRebaseInvalidTarget", RebaseStrings.getRebaseTitle(), "Invalid or unknown target commit.", "The rebase target commit could not be determined.", false, scope, new ComponentKind[0]);
         } else if (Objects.equals(headCommit, ontoCommit)) {
            MessageDialogs.showInfoLater("sgRebaseNoopSelf", RebaseStrings.getRebaseTitle(), "There is nothing to rebase.", "Rebasing a commit onto itself is allowed by Git but will not create a new commit or any meaningful changes.", false, scope);
         } else {
            // May be null; the task below then skips the single-commit offer and falls through to
            // the general confirmation.
            Sha1Digest previousCommit = CommitData.firstParentOf((CommitData)repository.getHeadCommit());
            if (Objects.equals(ontoCommit, previousCommit)) {
               MessageDialogs.showInfoLater("sgRebaseNoopParent", RebaseStrings.getRebaseTitle(), "There is nothing to rebase.", "Rebasing a commit onto its parent is allowed by Git but will not create a new commit or any meaningful changes.", false, scope);
            } else {
               CommitRef3 currentBranch = repository.getHead();
               actionContext.getCommandContext().submit((ctx, dialogs, monitor, callScope) -> {
                  // A no-op merge result is treated as the target already lying in HEAD's own
                  // history, as the single-commit dialog text states; with invokeInteractive on,
                  // the head rebase is submitted at once and returning null opens no dialog.
                  if (MergeHelper.computeMergeResult(ontoCommit, repository, ctx, monitor).first == MergeKind.noop) {
                     if (invokeInteractive.getValueSynchronized()) {
                        startHeadRebase(new DigestLabel(ontoCommit), repository, actionOptions, actionContext, regExs);
                        return null;
                     }

                     // The single-commit offer needs both a current branch and HEAD's first
                     // parent; if either is null, control falls through to the general
                     // confirmation.
                     if (currentBranch != null && previousCommit != null) {
                        return ctx2 -> {
                           (new OptionDialog("sgRebaseSingleCommitConfirm", "Rebase Single Commit", "Do you want to rebase only the HEAD commit?", "You are about to rebase your branch onto its own history. This action is allowed by Git but will not create a new commit or any meaningful changes.\n\nTo rebase a single commit, you can do so now.\n\nTo rebase a range of commits, select them in the Graph and drag & drop to the target commit.", "Rebase Single Commit", true, ctx2)).open(new RebaseSingleCommitAction(branchRef, repository, currentBranch, previousCommit, actionContext, actionOptions, ctx2, environment, regExs));
                        };
                     }
                  }

                  // Reached when the merge is not a no-op, or for a no-op without branch or
                  // parent; the first button rebases HEAD and 'Rebase Interactively' takes the
                  // interactive path, see RebaseInteractiveAction.
                  return ctx2 -> {
                     // The first text is appended to the dialog id, so each of the four
                     // combinations from buildConfirmTexts gets its own id, for example
                     // sgRebaseHeadToCommitConfirmBr for a branch onto a named ref.
                     CacheKey texts = buildConfirmTexts(currentBranch, branchRef);
                     (new AffirmationDialog("sgRebaseHeadToCommitConfirm" + (String)texts.first, "Rebase HEAD to Selected Commit", (String)texts.second, (String)texts.third, "Rebase HEAD to", "Rebase Interactively", true, false, ctx2)).open(new RebaseInteractiveAction(branchRef, repository, actionContext, actionOptions, ctx2, environment, currentBranch, regExs));
                  };
               });
            }
         }
      }
   }

   /**
    * With checkForkPoint false, fork-point handling is turned off without asking. With it true and
    * commits found that the target branch once held, the user chooses between keeping them, which
    * turns fork-point handling off, and dropping them, which leaves it on; cancelling (-1) returns
    * without rebasing. With it true and no such commits, fork-point handling stays on silently.
    */
   public static void confirmForkPointAndRebase(@NotNull CommitRef3 currentRef, @NotNull CommitRef3 targetRef, boolean rebaseMerges, boolean checkForkPoint, @NotNull OutputListener listener, @NotNull RepositoryClient client, @NotNull ProgressSink dialogs, @NotNull Flag monitor, @NotNull ShellScope scope) throws GitException {
      boolean noForkPoint = !checkForkPoint;
      if (checkForkPoint) {
         List<Commit2> commits = findDroppedCommits(currentRef, targetRef, client, monitor);
         if (commits.size() > 0) {
            StringBuilder buf = new StringBuilder();
            buf.append("Commits of your current branch '");
            buf.append(currentRef.getNameWithoutRemote());
            buf.append("' had been present on the rebase target branch '");
            buf.append(targetRef.getNameWithoutRemote());
            buf.append("' in the past, but have been removed there:\n\n");
            boolean showEllipsis = true;

            // only the first and the last commit are listed, the ones in between are elided
            for(int i = 0; i < commits.size(); ++i) {
               // Example: with four commits, indices 0 and 3 are printed and a single '...' line
               // stands for 1 and 2; with two commits both are printed and no ellipsis appears.
               if (i > 0 && i < commits.size() - 1) {
                  if (showEllipsis) {
                     buf.append("...\n");
                  }

                  showEllipsis = false;
               } else {
                  Commit2 commit = commits.get(i);
                  buf.append("[");
                  buf.append(ObjectIds.abbreviate(commit.getId()));
                  buf.append("] ");
                  buf.append(CommitMessageUtils.shortenToLimit(commit.getMessage(), 40));
                  buf.append("\n");
               }
            }

            buf.append("\n");
            buf.append("Decide whether to keep or drop these commits from your current branch. If in doubt, 'Keep All Commits' is the safer choice.\n\n");
            buf.append("Note for 'Drop Commits': Git's --fork-point feature may drop more commits than predicted by NorteRex. Hence, verify the rebase result and check for possibly additional dropped commits at the branch start.");
            int result = MessageDialogs.showForResult("sgRebaseForkPointCommits", "Rebase", "Should commits before the fork point be dropped?", buf.toString(), "Keep All Commits", "Drop Commits", true, true, scope);
            if (result == -1) {
               return;
            }

            // Result 8 is the affirm button, "Keep All Commits", which turns fork-point handling off.
            // "Drop Commits" (4) keeps it on.
            noForkPoint = result == 8;
         }
      }

      startRebase(currentRef, null, targetRef, rebaseMerges, noForkPoint, listener, client, dialogs, monitor);
   }

   /**
    * Plain branch rebase with fork-point handling left on (noForkPoint false), passing
    * lastRebaseCommit to both the merge scan and the rebase command.
    */
   public static void rebaseBranch(@Nullable NamedRef2 currentRef, @Nullable Sha1Digest lastRebaseCommit, @NotNull NamedRef2 targetRef, boolean rebaseMerges, @NotNull OutputListener listener, @NotNull RepositoryClient client, @NotNull ProgressSink dialogs, @NotNull Flag monitor) throws GitException {
      startRebase(currentRef, lastRebaseCommit, targetRef, rebaseMerges, false, listener, client, dialogs, monitor);
   }

   /**
    * Returns true at the first commit with two or more parents in the range collectRebaseCommits
    * builds, which stops at lastRebaseCommit.
    */
   public static boolean hasMergeCommits(@Nullable NamedRef2 currentRef, @Nullable Sha1Digest lastRebaseCommit, @Nullable NamedRef2 targetRef, @NotNull RepositoryClient client, @NotNull Flag monitor) throws GitException {
      for (Commit2 commit : (List<Commit2>)collectRebaseCommits(currentRef, lastRebaseCommit, targetRef, client, monitor)) {
         if (commit.getParents().size() >= 2) {
            return true;
         }
      }

      return false;
   }

   /**
    * Reads the digest in the git directory's rebase-merge/amend file via readAmendCommit; may be
    * null.
    */
   @Nullable
   public static Sha1Digest readRebaseMergeHead(Repository6 repository) throws GitException {
      return readAmendCommit(repository, "rebase-merge");
   }

   /**
    * Reads rebase-merge/message in the git directory, trimmed.
    */
   @Nullable
   public static String readRebaseMessage(Repository6 repository) throws GitException {
      return HeadReader.readTrimmedFile(repository.getHandle().getGitDir().resolve("rebase-merge/message"));
   }

   /**
    * --rebase-merges is passed only if requested, not disabled by the setting and actually needed;
    * the setting is checked first so a disabled setting avoids the walk in hasMergeCommits.
    * Example: rebaseMerges true with no merge commit in range still runs a plain rebase.
    */
   private static void startRebase(@Nullable NamedRef2 currentRef, @Nullable Sha1Digest lastRebaseCommit, @NotNull NamedRef2 targetRef, boolean rebaseMerges, boolean noForkPoint, @NotNull OutputListener listener, @NotNull RepositoryClient client, @NotNull ProgressSink dialogs, @NotNull Flag monitor) throws GitException {
      if (disableRebaseMerges) {
         rebaseMerges = false;
      }

      if (rebaseMerges && !hasMergeCommits(currentRef, lastRebaseCommit, targetRef, client, monitor)) {
         rebaseMerges = false;
      }

      client.createRebaseCommand().rebase(currentRef, lastRebaseCommit, targetRef, rebaseMerges, noForkPoint, false, listener, dialogs);
   }

   /**
    * Titled 'Rebase Interactive'; regExs travels as the operation's context and no success message
    * is set.
    */
   private static void startInteractiveRebase(@NotNull Sha1Digest commit, @NotNull RepositoryInfo repository, @NotNull ActionOptions actionOptions, @NotNull ActionContext3 actionContext, @Nullable OutputPatterns regExs) {
      CommandHandler action = AbstractInteractiveRebaseAction.createRebaseAction(repository, commit, actionContext.getOperationHost(), actionOptions, actionOptions, actionContext.getShellScope());
      OperationName data = new OperationName("Rebase Interactive");
      data.setContext(regExs);
      data.setSuccessMessage(null);
      actionContext.getCommandContext().submit(action, data);
   }

   /**
    * Same submission pattern as startInteractiveRebase, but built from a ref with
    * createUpdateRefsAction and titled by describeRebase.
    */
   private static void startHeadRebase(@NotNull NamedRef2 ref, @NotNull RepositoryInfo repository, @NotNull ActionOptions actionOptions, @NotNull ActionContext3 actionContext, @Nullable OutputPatterns regExs) {
      CommandHandler action = AbstractInteractiveRebaseAction.createUpdateRefsAction(ref, repository, actionOptions, actionContext.getOperationHost(), actionOptions, actionContext.getShellScope());
      OperationName data = new OperationName(describeRebase(repository.getHead(), ref));
      data.setContext(regExs);
      data.setSuccessMessage(null);
      actionContext.getCommandContext().submit(action, data);
   }

   /**
    * Example: current ref shown as main and target short name topic give 'Rebase HEAD (main) to
    * topic'; a null current ref, or one displayed as HEAD, gives 'Rebase HEAD to topic'.
    */
   private static String describeRebase(@Nullable CommitRef3 currentRef, NamedRef2 targetRef) {
      StringBuilder buf = new StringBuilder();
      buf.append("Rebase HEAD");
      if (currentRef != null) {
         String branchName = currentRef.getDisplayName();
         if (!"HEAD".equals(branchName)) {
            buf.append(" (");
            buf.append(branchName);
            buf.append(')');
         }
      }

      buf.append(" to ");
      buf.append(targetRef.getShortName());
      return buf.toString();
   }

   /**
    * Builds a two-letter key (B or H for a branch or bare HEAD, then r or c for a CommitRef3
    * target or any other ref), the question and the detail. Example: branch main onto CommitRef3
    * dev gives Br, 'Do you want to rebase 'main' to 'dev'?' and 'This will apply all commits from
    * the working tree branch 'main' (HEAD) to 'dev'.'; a null branch with another ref type gives
    * Hc and 'onto the selected commit' wording.
    */
   private static CacheKey buildConfirmTexts(@Nullable CommitRef3 currentRef, @NotNull NamedRef2 targetRef) {
      StringBuilder reuseKey = new StringBuilder();
      StringBuilder msg = new StringBuilder();
      msg.append("Do you want to rebase ");
      StringBuilder detail = new StringBuilder();
      detail.append("This will apply all commits from the ");
      if (currentRef != null) {
         reuseKey.append("B");
         msg.append("'");
         msg.append(currentRef.getDisplayName());
         msg.append('\'');
         detail.append("working tree branch '");
         detail.append(currentRef.getDisplayName());
         detail.append("' (HEAD)");
      } else {
         reuseKey.append("H");
         msg.append("HEAD");
         detail.append("HEAD");
      }

      if (targetRef instanceof CommitRef3) {
         CommitRef3 ref = (CommitRef3)targetRef;
         reuseKey.append("r");
         msg.append(" to '");
         msg.append(ref.getDisplayName());
         msg.append("'");
         detail.append(" to '");
         detail.append(ref.getDisplayName());
         detail.append("'");
      } else {
         reuseKey.append("c");
         msg.append(" onto the selected commit");
         detail.append(" onto the selected commit");
      }

      msg.append("?");
      detail.append(".");
      return new CacheKey(reuseKey.toString(), msg.toString(), detail.toString());
   }

   /**
    * Resolves <git dir>/<dirName>/amend and reads a digest from it through
    * Repository6.readConfigSha.
    */
   @Nullable
   private static Sha1Digest readAmendCommit(Repository6 repository, String dirName) throws GitException {
      return Repository6.readConfigSha(repository.getHandle().getGitDir().resolve(dirName + "/amend"), repository.getHandle());
   }

   /**
    * Walks from currentRef, or HEAD when null, against targetRef when given; ids arrive in the
    * second list slot. Commits are taken in walk order until lastRebaseCommit, which is excluded
    * with everything after it, then the list is reversed. Example: walk order x,y,z with
    * lastRebaseCommit y gives [x]; with no match it gives [z,y,x].
    */
   private static List collectRebaseCommits(@Nullable NamedRef2 currentRef, @Nullable Sha1Digest lastRebaseCommit, @Nullable NamedRef2 targetRef, @NotNull RepositoryClient client, Flag monitor) throws GitException {
      Repository6 repository = client.openRepository();
      RenamePathWalker walker = RenamePathWalker.forTree(repository);
      if (currentRef != null) {
         walker.addTargetPath(repository.requireCommit(currentRef));
      } else {
         walker.addTargetPath(repository.getRequiredHead());
      }

      if (targetRef != null) {
         walker.addSourcePath(repository.requireCommit(targetRef));
      }

      List<Sha1Digest> ids = new ArrayList();
      walker.collectPaths(null, ids, null, monitor);
      List<Commit2> result = new ArrayList();
      for (Sha1Digest id : ids) {
         if (Objects.equals(lastRebaseCommit, id)) {
            break;
         }

         result.add(repository.getCommit(id));
      }

      Collections.reverse(result);
      return result;
   }

   /**
    * Walks the current branch against targetRef and gathers targetRef's recorded targets into a
    * set; the result holds the first walked commit in that set and every commit after it. Example:
    * walk order a,b,c,d with only b in the set gives [b,c,d]; with none found the list is empty
    * and confirmForkPointAndRebase asks nothing.
    */
   private static List findDroppedCommits(@NotNull CommitRef3 currentRef, @NotNull CommitRef3 targetRef, @NotNull RepositoryClient client, Flag monitor) throws GitException {
      GitRepository repository = client.openRepository().getHandle();
      RenamePathWalker walker = RenamePathWalker.forRepository(repository);
      walker.addSourcePath(repository.resolveRevisionOrFail(targetRef));
      walker.addTargetPath(repository.resolveRevisionOrFail(currentRef));
      List<Sha1Digest> ids = new ArrayList();
      walker.collectPaths(null, ids, null, monitor);
      Set<Sha1Digest> targetIds = new HashSet(GitRepository.collectRefTargets(targetRef, repository));
      List<Commit2> result = new ArrayList();
      // once a commit known to the target branch is reached, it and all following ones are collected
      boolean found = false;
      for (Sha1Digest id : ids) {
         found |= targetIds.contains(id);
         if (found) {
            result.add(repository.readTreeObject(id));
         }
      }

      return result;
   }

   static {
      invokeInteractive = new InvokeInteractiveRebaseProp();
      disableRebaseMerges = new DisableRebaseMergesProp().getValueSynchronized();
   }

   /**
    * Confirmation of the single-commit offer: only the HEAD commit, the one after previousCommit,
    * is rebased from the current branch onto the target.
    */
   static final class RebaseSingleCommitAction extends OptionHandler2 {
      /**
       * All fields are captured when rebaseOntoCommit builds the dialog callback; scope is the
       * ctx2 that callback received.
       */
      private final NamedRef2 branchRef;
      private final RepositoryInfo repository;
      private final CommitRef3 currentBranch;
      private final Sha1Digest previousCommit;
      private final ActionContext3 actionContext;
      private final ActionOptions actionOptions;
      private final ShellScope scope;
      @Nullable
      private final EnvironmentAction environment;
      @Nullable
      private final OutputPatterns regExs;

      RebaseSingleCommitAction(@NotNull NamedRef2 branchRef, @NotNull RepositoryInfo repository, @NotNull CommitRef3 currentBranch, @NotNull Sha1Digest previousCommit, @NotNull ActionContext3 actionContext, @NotNull ActionOptions actionOptions, @NotNull ShellScope scope, @Nullable EnvironmentAction environment, @Nullable OutputPatterns regExs) {
         this.branchRef = branchRef;
         this.repository = repository;
         this.currentBranch = currentBranch;
         this.previousCommit = previousCommit;
         this.actionContext = actionContext;
         this.actionOptions = actionOptions;
         this.scope = scope;
         this.environment = environment;
         this.regExs = regExs;
      }

      /**
       * Submits the single-commit onto operation, titled with describeRebase for the captured
       * branch and target and with regExs as context.
       */
      @Override
      protected void resetCache() {
         CommandHandler action = RebaseOntoOperation.createOntoCommit(branchRef, repository, currentBranch, previousCommit, actionContext.getOperationHost(), actionOptions, scope, environment);
         OperationName data = new OperationName(describeRebase(currentBranch, branchRef));
         data.setContext(regExs);
         data.setSuccessMessage(null);
         actionContext.getCommandContext().submit(action, data);
      }
   }

   /**
    * Answer to the rebase confirmation: the first choice rebases HEAD onto the target, the second
    * one starts an interactive rebase onto it instead.
    */
   static final class RebaseInteractiveAction extends AbstractOptionListener {
      /**
       * currentBranch may be null here, unlike in RebaseSingleCommitAction; describeRebase then
       * titles the operation 'Rebase HEAD to ...'.
       */
      private final NamedRef2 branchRef;
      private final RepositoryInfo repository;
      private final ActionContext3 actionContext;
      private final ActionOptions actionOptions;
      private final ShellScope scope;
      @Nullable
      private final EnvironmentAction environment;
      @Nullable
      private final CommitRef3 currentBranch;
      @Nullable
      private final OutputPatterns regExs;

      RebaseInteractiveAction(@NotNull NamedRef2 branchRef, @NotNull RepositoryInfo repository, @NotNull ActionContext3 actionContext, @NotNull ActionOptions actionOptions, @NotNull ShellScope scope, @Nullable EnvironmentAction environment, @Nullable CommitRef3 currentBranch, @Nullable OutputPatterns regExs) {
         this.branchRef = branchRef;
         this.repository = repository;
         this.actionContext = actionContext;
         this.actionOptions = actionOptions;
         this.scope = scope;
         this.environment = environment;
         this.currentBranch = currentBranch;
         this.regExs = regExs;
      }

      /**
       * Submits the operation from RebaseOntoOperation.create for the captured target, titled with
       * describeRebase.
       */
      @Override
      protected void resetCache() {
         CommandHandler action = RebaseOntoOperation.create(branchRef, false, repository, actionContext.getOperationHost(), actionOptions, scope, environment);
         OperationName data = new OperationName(describeRebase(currentBranch, branchRef));
         data.setContext(regExs);
         data.setSuccessMessage(null);
         actionContext.getCommandContext().submit(action, data);
      }

      @Override
      protected void onCancel() {
         // The second choice reuses startHeadRebase, the same call rebaseOntoCommit makes directly
         // when invokeInteractive is set.
         startHeadRebase(branchRef, repository, actionOptions, actionContext, regExs);
      }
   }
}
