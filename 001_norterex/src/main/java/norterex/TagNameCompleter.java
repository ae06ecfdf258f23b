/*
 * Supplies completions for the tag name combo from the dialog's existing tag names.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class TagNameCompleter extends CompletionSupport {
   final AddTagDialog dialog;

   TagNameCompleter(AddTagDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   protected void computeItems(@NotNull CaretContext context, @NotNull Control focusedControl, @NotNull StreamingCallback finishTask) {
      if (context == null) {
         nullArgument(0);
      }

      if (focusedControl == null) {
         nullArgument(1);
      }

      if (finishTask == null) {
         nullArgument(2);
      }

      String prefix = context.prefix;
      List<CompletionItem> completions = new ArrayList();
      Iterator iterator = this.dialog.tagNames.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         // Case-sensitive substring match, not a prefix match: prefix "1.2" offers "v1.2.0", and
         // an empty prefix matches every name.
         if (name.contains(prefix)) {
            completions.add(new CompletionItem(name));
         }
      }

      // With the caret at 7 and prefix "rel", the replaced range is 4 to 7; with no match,
      // onComplete ends the request without items.
      if (completions.size() > 0) {
         // Completions replace the typed prefix that ends at the caret.
         finishTask.accept(new CompletionRequest(completions, null, context.caretOffset - prefix.length(), context.caretOffset));
      }
      else {
         finishTask.onComplete();
      }

   }

   /**
    * Codes 0 to 2 map to the positions of computeItems' parameters.
    */
   private static void nullArgument(int n) {
      Object[] args = new Object[1];
      switch(n) {
         case 1:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         default:
            args[0] = "0";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
