/*
 * Operations on one editable text view: focus, clearing, selection, text insertion and range
 * replacement, caret and state queries, and setEditable.
 */
package norterex;

public interface TextEditor extends TextView {
   void focus();

   void clear();

   boolean isModified();

   boolean isReadOnly();

   void selectAll2();

   /**
    * Copies the selection to the clipboard.
    */
   void selectFirst();

   void scrollToCaret();

   TextSelectionMode getSelectionMode();

   void insertText(String text);

   void replaceRange(int start, int end, String text);

   int getCaretOffset();

   void setEditable(boolean editable);
}
