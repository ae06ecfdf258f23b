/*
 * Presents several TextPane instances as one by forwarding each call to every pane in array order.
 * The setters and addGroupListener pass the same argument to all panes. getActiveEditor and
 * getLanguage return the first pane's non-empty answer, and isDisposed reports true as soon as any
 * pane is disposed. With an empty array the broadcasts do nothing, and the queries return null,
 * Language.None and false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CompositeTextPane implements TextPane {
   private final TextPane[] panes;

   /**
    * The varargs array is kept as given, not copied, so a caller that passes its own array and
    * later changes its elements changes which panes receive calls.
    */
   public CompositeTextPane(TextPane... panes) {
      this.panes = panes;
   }

   @Override
   public void setDocument(@NotNull FontProvider document) {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         pane.setDocument(document);
      }
   }

   @Override
   public void setCaretOffset(int offset) {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         pane.setCaretOffset(offset);
      }
   }

   @Override
   public void setSelectionAnchor(int anchor) {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         pane.setSelectionAnchor(anchor);
      }
   }

   @Override
   public void setWrapping(boolean wrapping) {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         pane.setWrapping(wrapping);
      }
   }

   @Override
   public void refresh() {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         pane.refresh();
      }
   }

   @Override
   public TextEditor getActiveEditor() {
      TextPane[] panes = this.panes;
      int count = panes.length;

      // Pane order decides the result: when two panes both have an active editor, the one earlier
      // in the array wins.
      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         TextEditor editor = pane.getActiveEditor();
         if (editor != null) {
            return editor;
         }
      }

      return null;
   }

   @Override
   public void addGroupListener(GroupChangeListener listener) {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         // The same listener object is registered on every pane, so more than one pane may notify
         // it.
         pane.addGroupListener(listener);
      }
   }

   @Override
   @NotNull
   public Language getLanguage() {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         Language renderState = pane.getLanguage();
         // A pane reporting Language.None is skipped, so for panes reporting None, X and Y the
         // result is X, and all-None panes give None.
         if (renderState != Language.None) {
            return renderState;
         }
      }

      return Language.None;
   }

   @Override
   public void setRenderState(@NotNull Language renderState) {
      TextPane[] panes = this.panes;
      int count = panes.length;

      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         pane.setRenderState(renderState);
      }
   }

   @Override
   public boolean isDisposed() {
      TextPane[] panes = this.panes;
      int count = panes.length;

      // Stops at the first disposed pane, so the composite counts as disposed even while other
      // panes are still alive.
      for (int index = 0; index < count; index++) {
         TextPane pane = panes[index];
         if (pane.isDisposed()) {
            return true;
         }
      }

      return false;
   }
}
