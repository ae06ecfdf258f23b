/*
 * Choice field for local branches: formatItem casts each item to CommitRef3 and displays
 * getNameWithoutRemote, failing fast on a null argument or a null name.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class LocalBranchChooser extends ChoiceField {
   LocalBranchChooser(CheckoutBranchDialog owner, String label, Composite parent, boolean flag) {
      super(label, parent, flag);
   }

   @NotNull
   protected String getLabel(@NotNull CommitRef3 branch) {
      if (branch == null) {
         throwNotNullViolation(0);
      }

      // A null name is reported as a broken return contract (IllegalStateException), not as a bad
      // argument.
      String label = branch.getNameWithoutRemote();
      if (label == null) {
         throwNotNullViolation(1);
      }

      return label;
   }

   @NotNull
   @Override
   protected String formatItem(@NotNull Object item) {
      // Items set via setItems must be CommitRef3, otherwise the cast throws ClassCastException.
      return this.getLabel((CommitRef3)item);
   }

   /**
    * Index 1 means a null return and gives IllegalStateException without arguments; any other
    * index reports argument 0 with IllegalArgumentException.
    */
   private static void throwNotNullViolation(int index) {
      String format;
      switch (index) {
         case 1:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch (index) {
         case 1:
            argCount = 0;
            break;
         default:
            argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch (index) {
         case 1:
            break;
         default:
            args[0] = "0";
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch (index) {
         case 1:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
      }

      throw exception;
   }
}
