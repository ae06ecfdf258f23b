/*
 * Menu action that copies the text fixed at construction to the clipboard when executed.
 */
package norterex;

class CopyItem extends Action {
   final String text;

   CopyItem(String title, String text){
      super(title);
      this.text = text;
   }

   @Override
   protected void execute() {
      DisplayManager.copyToClipboard((String) Assertions.requireNotNull((Object) this.text));
   }
}
