/*
 * Operations a text pane supports: document, caret, selection anchor, wrapping, language, refresh,
 * active editor and group listeners. CompositeTextPane forwards them across several panes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextPane extends DisposalCondition {
   void setDocument(@NotNull FontProvider document);

   void setCaretOffset(int offset);

   void setSelectionAnchor(int anchor);

   void setWrapping(boolean wrapping);

   void refresh();

   TextEditor getActiveEditor();

   void addGroupListener(GroupChangeListener listener);

   @NotNull
   Language getLanguage();

   void setRenderState(@NotNull Language renderState);
}
