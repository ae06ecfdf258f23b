/*
 * Commit helpers for the UI: the confirm methods either run the given action at once or show an
 * OptionDialog whose callback wraps it, createInitialCommit gives an empty repository its first
 * commit, and getSplitCommit reads a committer from rebase state. An instance, built around a
 * CommandContext, turns a commit request into a CommitRunner job on that context and must be
 * called on the SWT thread.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.StringProperty;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitSupport {
   /**
    * Private to this class; only createInitialCommit reads it.
    */
   private static final StringProperty initialCommitMessageProp = new InitialCommitMessageProp();
   public static final BooleanProperty allowEmptyCommitProp = new AllowEmptyCommitProp();
   /**
    * Context that commit submits CommitRunner jobs to; CommitRunner receives this instance, so
    * these package-visible fields are reachable from it.
    */
   final CommandContext repository;
   final IgnoreFactory branchContext;
   @NotNull
   final ChangeFilter2 settings;

   @Nullable
   public static String getCommitMessage(@NotNull RepositoryInfo repository) {
      if (repository == null) {
         throwNotNullViolation(0);
      }

      // The result comes straight from CommitAmendState.getStateError for the repository's state,
      // not from any message text.
      return CommitAmendState.getStateError(repository.getRepoState());
   }

   public static void confirmDetachedHead(boolean detachedHead, ShellScope scope, Runnable action) {
      // Not detached: the action runs synchronously here; otherwise it is held by
      // ConfirmDetachedHeadAction as the dialog callback.
      if (!detachedHead) {
         action.run();
      } else {
         new OptionDialog(
               "sgCommitToDetachedHead",
               CommitStrings.getCommitLabel(),
               "Do you want to commit to a detached HEAD?",
               "The repository HEAD currently does not point to a branch, but directly refers to a commit (SHA). When committing, the newly created commit will only be reachable by its SHA and hence may get lost easily.\n\nInstead of committing now, you should first create a branch for your current HEAD and commit afterwards.",
               "Commit Anyway",
               true,
               scope
            )
            .setCallback(new ConfirmDetachedHeadAction(action));
      }
   }

   public static void confirmDirectCommit(Set repositories, ShellScope scope, Runnable action) {
      Iterator iterator = repositories.iterator();

      // Stops at the first repository with a Git-Flow config and a direct-master warning, shows
      // one dialog and returns, so later repositories are not checked and the action is left to
      // the callback; an empty set, or no warning anywhere, runs the action once.
      while (iterator.hasNext()) {
         // Elements must be RepositoryInfo; anything else fails the cast.
         RepositoryInfo repository = (RepositoryInfo)iterator.next();
         GitFlowConfig gitFlow = repository.getFlowConfig();
         if (gitFlow != null && GitFlowConfig.getDirectMasterWarning(repository, "committing") != null) {
            new OptionDialog(
                  "sgCommitDirectlyTo",
                  CommitStrings.getCommitLabel(),
                  "Do you want to commit directly to '" + gitFlow.getMasterBranch() + "'?",
                  "You have Git-Flow configured and committing to the Git-Flow master branch should not happen directly but only with the help of the Git-Flow commands and merging.\n\nIf in doubt, please contact your administrator.",
                  "Commit Anyway",
                  true,
                  scope
               )
               .setCallback(new ConfirmDirectCommitAction(action));
            return;
         }
      }

      action.run();
   }

   public static void createInitialCommit(@NotNull CommandOutputSink output, @NotNull RepositoryClient client) throws GitException {
      if (output == null) {
         throwNotNullViolation(1);
      }

      if (client == null) {
         throwNotNullViolation(2);
      }

      // Only acts when there is no HEAD commit; a repository with history is left unchanged.
      if (client.openRepository().getHeadCommit() == null) {
         GitRepository repo = client.openRepository().getHandle();
         // An empty tree and a commit with no parents form the first commit, with the message from
         // initialCommitMessageProp.
         Sha1Digest tree = repo.writeTree(List.of());
         Sha1Digest commit = repo.writeCommit(tree, List.of(), null, null, initialCommitMessageProp.getNonNullValue());
         // The ref HEAD points to is moved to the new commit; if it cannot be resolved,
         // GitException is thrown after the objects are already written.
         CommitRef3 head = repo.readHeadState(true).first;
         if (head == null) {
            throw new GitException("Invalid HEAD");
         }

         RefCommand command = client.createRefCommand();
         command.updateRef(head, commit, null, output.getMonitor());
      }
   }

   @Nullable
   public static PersonIdent2 getSplitCommit(@NotNull GitRepository repository) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
      if (repository == null) {
         throwNotNullViolation(3);
      }

      HeadReader reader = HeadReader.load(repository);
      if (reader == null) {
         return null;
      } else {
         Sha1Digest amendCommit = reader.getAmendCommit();
         // Gives the committer of the amend commit only for a split-type state; no head state, no
         // amend commit or another type returns null.
         if (amendCommit != null && reader.getType() == RebaseType.split) {
            Commit2 commit = repository.readTreeObject(amendCommit);
            return commit.getCommitter();
         } else {
            return null;
         }
      }
   }

   public static void warnNothingToCommit(@NotNull ShellScope scope) {
      if (scope == null) {
         throwNotNullViolation(4);
      }

      MessageDialog2.info(
            "sgCommitIndexNoFilesFound", CommitStrings.getCommitLabel(), "There is nothing to commit.", "No files have been staged for commit.", false, scope
         )
         .setCallback(OptionHandler.NO_OP);
   }

   public static void confirmEmptyCommit(boolean allowEmpty, @Nullable Runnable action, @NotNull ShellScope scope) {
      if (scope == null) {
         throwNotNullViolation(5);
      }

      // The empty-commit offer needs an action plus either the caller's allowEmpty or the setting;
      // e.g. allowEmpty false with the setting off, or a null action, falls back to the plain
      // warning.
      if (action != null && (allowEmpty || allowEmptyCommitProp.getValueSynchronized())) {
         new OptionDialog(
               MessageDialog.questionType,
               "sgCommitNoFilesFoundAllowEmpty",
               CommitStrings.getCommitLabel(),
               "There is nothing to commit.",
               "However, if it is intentional to create an empty commit, you may proceed.",
               "Create Empty Commit",
               UiStrings.cancelLabel(),
               false,
               scope
            )
            .setCallback(new ConfirmEmptyCommitAction(action));
      } else {
         warnNothingToCommit(scope);
      }
   }

   public CommitSupport(@NotNull CommandContext repository, @NotNull IgnoreFactory branchContext, @NotNull ChangeFilter2 settings) {
      if (repository == null) {
         throwNotNullViolation(6);
      }

      if (branchContext == null) {
         throwNotNullViolation(7);
      }

      if (settings == null) {
         throwNotNullViolation(8);
      }

      super();
      this.repository = repository;
      this.branchContext = branchContext;
      this.settings = settings;
   }

   public void commit(
      @NotNull Collection files,
      @NotNull RepositoryInfo repository,
      @NotNull CommitMessageTemplate template,
      boolean amend,
      boolean pushAfterCommit,
      boolean bypassHooks,
      boolean signOff,
      boolean allowEmpty,
      @NotNull Consumer consumer
   ) {
      if (files == null) {
         throwNotNullViolation(9);
      }

      if (repository == null) {
         throwNotNullViolation(10);
      }

      if (template == null) {
         throwNotNullViolation(11);
      }

      if (consumer == null) {
         throwNotNullViolation(12);
      }

      // Must run on the SWT thread; the commit work itself is handed to the CommandContext as a
      // CommitRunner.
      DisplayManager.checkSwtThread();
      // CommitRunner takes the flags in a different order than this method (amend before files,
      // pushAfterCommit last), so keep positions aligned when editing.
      this.repository.submit(new CommitRunner(this, repository, amend, files, allowEmpty, template, bypassHooks, signOff, consumer, pushAfterCommit));
   }

   /**
    * Maps a check index to the parameter position, e.g. index 12 (consumer) gives "Argument 8",
    * the ninth parameter of commit; always throws IllegalArgumentException.
    */
   private static void throwNotNullViolation(int index) {
      String format = "Argument %s for @NotNull parameter must not be null";
      Object[] args = new Object[1];
      String argument;
      switch (index) {
         case 2:
         case 7:
         case 10:
            argument = "1";
            break;
         case 5:
         case 8:
         case 11:
            argument = "2";
            break;
         case 12:
            argument = "8";
            break;
         default:
            argument = "0";
      }

      args[0] = argument;
      String message = String.format(format, args);
      throw new IllegalArgumentException(message);
   }
}
