/*
 * Dialog that edits a commit author as two strings, prefilled from an optional initial pair and
 * read back into result. createMainControl builds the identity editor and copies the initial
 * values into it. hasChildShells stores the editor's value before the superclass handling runs,
 * and getResult returns that stored value. Reading the result before that step throws
 * IllegalStateException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EditAuthorDialog extends ConfigurableDialog {
   private final UserIdentityEditor editor = new UserIdentityEditor();
   private final Pair2 initialAuthor;
   private Pair result;

   /**
    * shellScope is checked before the superclass constructor runs, so a null scope never reaches
    * it.
    */
   public EditAuthorDialog(@Nullable Pair2 initialAuthor, @NotNull ShellScope shellScope, WindowPlacementProvider placer) {
      if (shellScope == null) {
         throwNullArgument(0);
      }

      super(268437616, "sgHistoryEditAuthor", "Edit commit author", "Enter the new commit author and its email address.", null, shellScope);
      this.initialAuthor = initialAuthor;
      this.setTitle("Edit Author");
      this.getLogger().setText("Set Author");
      this.setPlacer("editAuthor", 300, 100, placer);
   }

   @Override
   @NotNull
   protected Control createMainControl(@NotNull Composite composite) {
      if (composite == null) {
         throwNullArgument(1);
      }

      Control control = this.editor.createControl(this.getEditorRegistrar(), composite);
      // With no initial pair the editor keeps its own values; a pair holding nulls is still passed
      // on.
      if (this.initialAuthor != null) {
         this.editor.setValues((String)this.initialAuthor.first, (String)this.initialAuthor.second);
      }

      if (control == null) {
         throwNullArgument(2);
      }

      return control;
   }

   @Override
   protected void hasChildShells() {
      this.result = this.editor.getValue();
      super.hasChildShells();
   }

   @NotNull
   public Pair getResult() {
      Pair value = this.result;
      if (value == null) {
         throwNullArgument(3);
      }

      return value;
   }

   /**
    * Cases 2 and 3 report a null return with IllegalStateException; the others report a null
    * parameter with IllegalArgumentException and a position text.
    */
   private static void throwNullArgument(int n) {
      String message;
      switch (n) {
         case 2:
         case 3:
            message = "@NotNull method must not return null";
            break;
         default:
            message = "Argument %s for @NotNull parameter must not be null";
            break;
      }

      int argCount;
      switch (n) {
         case 2:
         case 3:
            argCount = 0;
            break;
         default:
            argCount = 1;
            break;
      }

      Object[] args = new Object[argCount];
      switch (n) {
         case 1:
            args[0] = "0";
            break;
         case 2:
         case 3:
            break;
         default:
            args[0] = "1";
            break;
      }

      String formatted = String.format(message, args);
      RuntimeException exception;
      switch (n) {
         case 2:
         case 3:
            exception = new IllegalStateException(formatted);
            break;
         default:
            exception = new IllegalArgumentException(formatted);
            break;
      }

      throw exception;
   }
}
