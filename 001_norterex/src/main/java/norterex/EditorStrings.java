/*
 * Supplies fixed English user-interface texts for editor commands, search dialogs and the
 * left/right block actions, one static method per text. Labels for commands that open a dialog
 * pass a base text through UiStrings.ellipsize. The forward/backward messages pick one of two
 * fixed texts from a flag. Only fileSizeExceedsLimit depends on the runtime, through the default
 * locale's number format.
 */
package norterex;

import java.text.DecimalFormat;

import org.jetbrains.annotations.NotNull;

public final class EditorStrings {
   public static String nextChange() {
      return "Next Change";
   }

   /**
    * Unlike previousChangeShort, this short form is identical to the full text from nextChange.
    */
   public static String nextChangeShort() {
      return "Next Change";
   }

   public static String nextChangeTooltip() {
      return "Go to next change.";
   }

   public static String previousChange() {
      return "Previous Change";
   }

   public static String previousChangeShort() {
      return "Prev. Change";
   }

   public static String previousChangeTooltip() {
      return "Go to previous change.";
   }

   public static String textToFind() {
      return "Text to Find";
   }

   public static String caseSensitive() {
      return "Case-sensitive";
   }

   public static String regularExpressionSearch() {
      return "Regular Expression search";
   }

   public static String findText() {
      return "Find Text";
   }

   public static String findNext() {
      return "Find Next";
   }

   public static String findPrevious() {
      return "Find Previous";
   }

   public static String noMoreOccurrences() {
      return "No (more) occurrences have been found.";
   }

   public static String undo() {
      return "Undo";
   }

   public static String redo() {
      return "Redo";
   }

   public static String copy() {
      return "Copy";
   }

   public static String cut() {
      return "Cut";
   }

   public static String paste() {
      return "Paste";
   }

   public static String takeLeftBlock() {
      return "Take Left Block";
   }

   public static String takeLeft() {
      return "Take Left";
   }

   public static String takeLeftTooltip() {
      return "Take the left block to the right. Depending on the left block, this will insert, replace or delete at the right.";
   }

   public static String takeRightBlock() {
      return "Take Right Block";
   }

   public static String takeRight() {
      return "Take Right";
   }

   public static String takeRightTooltip() {
      return "Take the right block to the left. Depending on the right block, this will insert, replace or delete at the left.";
   }

   public static String leftBesideRight() {
      return "Left Beside Right";
   }

   public static String leftAboveRight() {
      return "Left Above Right";
   }

   /**
    * find is private, so other classes get the word only in this ellipsized label form.
    */
   public static String findLabel() {
      return UiStrings.ellipsize(find());
   }

   public static String goToLineLabel() {
      return UiStrings.ellipsize(goToLine());
   }

   public static String goToLine() {
      return "Go to Line";
   }

   public static String lineNumber() {
      return "Line Number";
   }

   public static String synchronizeScrolling() {
      return "Synchronize Scrolling";
   }

   public static String findBackward() {
      return "< Find";
   }

   public static String findForward() {
      return "Find >";
   }

   public static String findAndReplaceLabel() {
      return UiStrings.ellipsize(findAndReplace());
   }

   public static String replaceWith() {
      return "Replace With";
   }

   public static String findAndReplace() {
      return "Find and Replace";
   }

   public static String replace() {
      return "Replace";
   }

   public static String replaceInSelection() {
      return "Replace in Selection";
   }

   /**
    * forward true means the search hit the end and would restart at the beginning; false means it
    * hit the beginning and would restart at the end.
    */
   public static String continueFromOtherEnd(boolean forward) {
      return forward
         ? "Do you want to continue from the beginning of the document?"
         : "Do you want to continue from the end of the document?";
   }

   public static String noOccurrencesUntilEnd(boolean forward) {
      return forward
         ? "No occurrences have been found until the end of the document."
         : "No occurrences have been found until the beginning of the document.";
   }

   /**
    * Same flag meaning as continueFromOtherEnd: true gives "Find from Beginning".
    */
   public static String findFromOtherEnd(boolean forward) {
      return forward ? "Find from Beginning" : "Find from End";
   }

   public static String showLongCurrentLines() {
      return "Show Long Current Lines";
   }

   public static String compact() {
      return "Compact";
   }

   @NotNull
   public static String fileSizeExceedsLimit(long limit) {
      // Grouping follows the default locale, e.g. 1048576 becomes "1,048,576" under an English
      // locale and "1.048.576" under a German one.
      String message = "File size exceeds configured limit of "
         + DecimalFormat.getNumberInstance().format(limit)
         + " bytes.";
      return message;
   }

   private static String find() {
      return "Find";
   }
}
