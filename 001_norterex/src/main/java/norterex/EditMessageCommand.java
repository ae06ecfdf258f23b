/*
 * History command that rewrites one commit. It builds a rebase plan that picks every collected
 * commit and attaches an AuthorAmendExecLine carrying the two new strings to the base commit only.
 * The commits to rewrite come from RewriteMessageCommand.resolveSelection for the base commit. The
 * base commit's index in the plan tells the superclass where the rewritten commit sits after the
 * rebase.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditMessageCommand extends HistoryCommand {
   private final Sha1Digest baseCommit;
   private final String newSubject;
   private final String newBody;

   public EditMessageCommand(@NotNull RepositoryInfo repository, @NotNull Sha1Digest baseCommit, @NotNull String newSubject, @NotNull String newBody, @NotNull RewriteCallback callback, @Nullable GlobalStashSettingsProvider options, @NotNull ShellScope parentWindow) {
      if (repository == null) {
         throwNullArgument(0);
      }

      if (baseCommit == null) {
         throwNullArgument(1);
      }

      if (newSubject == null) {
         throwNullArgument(2);
      }

      if (newBody == null) {
         throwNullArgument(3);
      }

      if (callback == null) {
         throwNullArgument(4);
      }

      if (parentWindow == null) {
         throwNullArgument(5);
      }

      super("Edit Message", repository, callback, options, parentWindow);
      this.baseCommit = baseCommit;
      this.newSubject = newSubject;
      this.newBody = newBody;
   }

   @Override
   @NotNull
   protected Pair addNewLine(@NotNull List commits, @Nullable Object context) {
      if (commits == null) {
         throwNullArgument(6);
      }

      List steps = new ArrayList();
      int editIndex = 0;

      for(int index = 0; index < commits.size(); ++index) {
         Sha1Digest commit = (Sha1Digest)commits.get(index);
         // Each commit gets its own exec list, which stays empty for every commit except the base
         // commit, so the other commits are replayed without extra commands.
         List execs = new ArrayList();
         if (commit.equals(this.baseCommit)) {
            execs.add(new AuthorAmendExecLine(this.newSubject, this.newBody));
            editIndex = index;
         }

         steps.add(SimpleRebaseStep.ofCommitWithExecs(commit, execs));
      }

      return new Pair(steps, editIndex);
   }

   @Override
   @NotNull
   protected NullablePair wrapAndClear(@NotNull Repository6 manager) throws GitException {
      if (manager == null) {
         throwNullArgument(7);
      }

      NullablePair selection = RewriteMessageCommand.resolveSelection(this.baseCommit, manager);
      if (selection == null) {
         throwNullArgument(8);
      }

      return selection;
   }

   /**
    * Positions refer to the parameter list of the method that checked, so case 5 for parentWindow
    * reports 6 because options sits at 5. Case 8 reports a null return with IllegalStateException.
    */
   private static void throwNullArgument(int n) {
      String message;
      switch (n) {
         case 8:
            message = "@NotNull method must not return null";
            break;
         default:
            message = "Argument %s for @NotNull parameter must not be null";
            break;
      }

      int argCount;
      switch (n) {
         case 8:
            argCount = 0;
            break;
         default:
            argCount = 1;
            break;
      }

      Object[] args = new Object[argCount];
      switch (n) {
         case 1:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         case 3:
            args[0] = "3";
            break;
         case 4:
            args[0] = "4";
            break;
         case 5:
            args[0] = "6";
            break;
         case 8:
            break;
         default:
            args[0] = "0";
            break;
      }

      String formatted = String.format(message, args);
      RuntimeException exception;
      switch (n) {
         case 8:
            exception = new IllegalStateException(formatted);
            break;
         default:
            exception = new IllegalArgumentException(formatted);
            break;
      }

      throw exception;
   }
}
