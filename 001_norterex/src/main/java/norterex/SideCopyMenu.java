/*
 * CopyMenu whose text is the editor's selection, read each time the items are created.
 */
package norterex;

class SideCopyMenu extends CopyMenu {
   final LineTextEditor editor;

   SideCopyMenu(LineTextEditor editor) {
      this.editor = editor;
   }

   @Override
   protected String getText() {
      return this.editor.getLines().getSelectedText();
   }
}
