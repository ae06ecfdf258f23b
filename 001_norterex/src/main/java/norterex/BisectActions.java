package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectActions {
   public static boolean isBisectInProgress(@Nullable RepositoryInfo view) {
      return view != null && view.getRepoState() == RepositoryState.NORMAL;
   }

   /**
    * Asks whether to start with HEAD marked bad. The text explains that one good and one bad
    * commit are needed before the search begins.
    */
   public static void confirmStartBisect(@NotNull RepositoryInfo view, ActionContext3 context) {
      new AffirmationDialog(
            "sgBisectStartConfirm",
            "Start Bisect",
            "Should the bisect be started with a bad HEAD commit?",
            "You need to mark 1 commit as good and 1 commit as bad before Git can start the binary search.",
            "Start Bisect with Bad HEAD",
            "Start Bisect",
            true,
            false,
            context.getShellScope()
         )
         .setAffirmAction(new StartBisectAction(view, context));
   }

   /**
    * Starts a bisect on the window model's repository, asking first whether HEAD is bad; enabled
    * while the repository allows a new bisect to begin.
    */
   public static Action start(@NotNull BranchNode3 node, ActionContext2 context) {
      return new BisectStartItem(node, context);
   }

   /**
    * Marks the current commit of the window model's repository as good, while it is untested.
    */
   public static Action good(@NotNull BranchNode3 node, ActionContext2 context) {
      return new BisectGoodItem(node, context);
   }

   /**
    * Marks the current commit of the window model's repository as bad, while it is untested.
    */
   public static Action bad(@NotNull BranchNode3 node, ActionContext2 context) {
      return new CommitActionAdapter(node, context);
   }

   @Nullable
   public static BisectState getBisectHeadRef(@Nullable RepositoryInfo repository) {
      // Returns the settings only while the repository is bisecting. A null repository or any
      // other state gives null.
      return repository != null && repository.getRepoState() == RepositoryState.BISECTING ? repository.getBisectState() : null;
   }

   /**
    * A bisect can be left only while one is running.
    */
   public static boolean canResetBisect(@Nullable RepositoryInfo repository) {
      return repository != null && repository.getRepoState() == RepositoryState.BISECTING;
   }

   public static void resetBisect(@NotNull RepositoryInfo repository, ActionContext3 context) {
      context.getCommandContext().registerCommand(new BisectResetCommand(repository, null), new OperationName("Leave Bisect"));
   }

   /**
    * commitId may be null and is passed unchanged to the mark task.
    */
   public static void markGood(@Nullable Sha1Digest commitId, @NotNull RepositoryInfo repository, ActionContext3 context) {
      performBisect(true, commitId, repository, context);
   }

   public static void markBad(@Nullable Sha1Digest commitId, @NotNull RepositoryInfo repository, ActionContext3 context) {
      performBisect(false, commitId, repository, context);
   }

   static void addBisectTask(boolean good, RepoPaths repository, CommandContext commandContext) {
      commandContext.registerCommand(new BisectStartCommand(repository, good), new OperationName("Start bisect"));
   }

   /**
    * The repository serves as both the task's path and its state. The operation is named "Bisect
    * good" or "Bisect bad".
    */
   private static void performBisect(boolean good, @Nullable Sha1Digest commitId, @NotNull RepositoryInfo repository, @NotNull ActionContext3 context) {
      context.getCommandContext().registerCommand(new BisectMarkTask(repository, good, commitId, context, repository), new OperationName("Bisect " + (good ? "good" : "bad")));
   }
}
