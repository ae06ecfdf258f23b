/*
 * Reports the highlight style at the caret to a consumer whenever the caret in the panel's editor
 * moves to a new position.
 */
package norterex;

import java.util.function.Consumer;

class CaretHighlightTracker implements Runnable, CaretListener {
   private int line;
   private int column;
   final Consumer consumer;
   final SyntaxColorPanel panel;

   CaretHighlightTracker(SyntaxColorPanel panel, Consumer consumer) {
      this.panel = panel;
      this.consumer = consumer;
   }

   @Override
   public void caretMoved(int line, int column, int offset) {
      // Only a change of line or column triggers a report. The stored position starts at 0,0, so a
      // first move to that position reports nothing.
      if (line != this.line || column != this.column) {
         this.line = line;
         this.column = column;
         this.run();
      }
   }

   @Override
   public void run() {
      // The style of the character before the caret is preferred, and PLAIN_TEXT falls back to the
      // style under the caret. At column 0 the consumer receives null.
      StyleKind before = this.column > 0 ? this.panel.editor.getHighlightAt(this.line, this.column - 1) : null;
      StyleKind current = this.panel.editor.getHighlightAt(this.line, this.column);
      if (before == StyleKind.PLAIN_TEXT) {
         before = current;
      }

      this.consumer.accept(before);
   }
}
