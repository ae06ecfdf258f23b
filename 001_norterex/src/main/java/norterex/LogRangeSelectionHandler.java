/*
 * Passes a selected commit range to the log panel's selection handler, with no extra targets and
 * both flags false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogRangeSelectionHandler implements SelectionHandler {
   final LogPanel panel;

   LogRangeSelectionHandler(LogPanel panel) {
      this.panel = panel;
   }

   @Override
   public void selectRange(@NotNull NodePair range) {
      if (range == null) {
         reportNullArgument(0);
      }

      this.panel.selectionHandler.showSelection(range, null, null, false, false);
   }

   /**
    * Always throws IllegalArgumentException; every code falls to the default and names argument
    * "0", the only checked parameter here.
    */
   private static void reportNullArgument(int additionalParametersCount1) {
      String $$message;
      
	   switch (additionalParametersCount1) {
      default:
         $$message = "0";
      }

      String $$msg = String.format("Argument %s for @NotNull parameter must not be null", $$message);
      throw new IllegalArgumentException($$msg);
   }
}
