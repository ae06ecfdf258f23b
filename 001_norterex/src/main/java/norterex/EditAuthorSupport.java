/*
 * Wires up the edit-author action. createMenuItem sets its id, text and description, while
 * isEnabled and run both look up the commit selected in the given provider, and run opens the
 * author dialog for it. openEditAuthor prefills the dialog from the entry's tag and gives it an
 * EditAuthorCommand carrying the same callback, context and options.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditAuthorSupport {
   private final ActionContext3 context;
   private final ActionOptions options;
   private final RewriteCallback callback;

   public static void openEditAuthor(RewriteCallback callback, ActionContext3 context, ActionOptions options, HistoryEntry entry) {
      // A missing tag still yields a pair of two nulls, so the dialog always receives a non-null
      // initial pair.
      PersonIdent2 author = entry.getTag();
      String name = author != null ? author.getName() : null;
      String email = author != null ? author.getEmail() : null;
      EditAuthorDialog dialog = new EditAuthorDialog(new Pair2(name, email), context.getShellScope(), options.getEditorPair().getFirst());
      dialog.show(new EditAuthorCommand(dialog, context, entry, callback, options));
   }

   public EditAuthorSupport(@NotNull ActionContext3 context, @NotNull ActionOptions options, @NotNull RewriteCallback callback) {
      if (context == null) {
         throwNullArgument(0);
      }

      if (options == null) {
         throwNullArgument(1);
      }

      if (callback == null) {
         throwNullArgument(2);
      }

      this.context = context;
      this.options = options;
      this.callback = callback;
   }

   @Nullable
   public ControlLayout createMenuItem(Action action) {
      action.setActionId(ActionIds.editCommitAuthor);
      action.setText(UiStrings.ellipsize("Edit Author"));
      action.setDescription("Edit the author of the selected outgoing commit.");
      return null;
   }

   public boolean isEnabled(@NotNull CommitSelectionProvider selection) {
      if (selection == null) {
         throwNullArgument(3);
      }

      return getCommit(selection) != null;
   }

   public void run(@NotNull CommitSelectionProvider selection) {
      if (selection == null) {
         throwNullArgument(4);
      }

      // The selection is read again here, so if it was cleared after isEnabled, run simply does
      // nothing.
      HistoryEntry entry = getCommit(selection);
      if (entry == null) {
         return;
      }

      openEditAuthor(this.callback, this.context, this.options, entry);
   }

   @Nullable
   private static HistoryEntry getCommit(@Nullable CommitSelectionProvider selection) {
      if (selection == null) {
         return null;
      } else {
         return selection.getSelectedCommit();
      }
   }

   /**
    * Maps each check to the position of its parameter: 0 to 2 for the constructor, and 0 for the
    * single-parameter methods.
    */
   private static void throwNullArgument(int n) {
      Object[] args = new Object[1];
      switch (n) {
         case 1:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }
}
