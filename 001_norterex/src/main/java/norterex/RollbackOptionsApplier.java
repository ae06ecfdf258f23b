/*
 * Renders a text source into a styled sink with styling that reflects rollback options, then
 * clears that styling.
 */
package norterex;

import com.miratra.norterex.R;

import org.jetbrains.annotations.NotNull;

public class RollbackOptionsApplier {
   public static void applyOptions(@NotNull TextSource text, @NotNull RollbackOptions options, @NotNull StyledTextSink sink) {
      if (text == null) {
         reportNullArgument(0);
      }

      if (options == null) {
         reportNullArgument(1);
      }

      if (sink == null) {
         reportNullArgument(2);
      }

      // Rollback and discard exclude each other here: with both selected only strikethrough is
      // set. Stage adds the warning color on top, so rollback plus stage gives struck-through
      // warning text without bold.
      if (options.isRollbackSelected()) {
         sink.setStrikethrough(true);
      } else if (options.isDiscardSelected()) {
         sink.setBold(true);
      }

      if (options.isStageSelected()) {
         sink.setForeground(R.WARNING);
      }

      text.getText(sink);
      // Resets all three attributes whichever were set, so text written to the sink afterwards
      // starts unstyled.
      sink.setForeground((ColorValue)null);
      sink.setStrikethrough(false);
      sink.setBold(false);
   }

   private static void reportNullArgument(int additionalParametersCount1) {
      String $$message;
      
	   switch (additionalParametersCount1) {
      case 1:
         $$message = "1";
         break;
      case 2:
         $$message = "2";
         break;
      default:
         $$message = "0";
      }

      String $$msg = String.format("Argument %s for @NotNull parameter must not be null", $$message);
      
	   throw new IllegalArgumentException($$msg);
   }
}
