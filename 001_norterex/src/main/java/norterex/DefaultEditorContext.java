package norterex;

/**
 * Editing behaviour with the defaults of the editor preferences, for editors that are not tied to
 * stored settings, such as the color preview.
 */
final class DefaultEditorContext implements FontSettings {
   /**
    * All smart-editing options are on, as in the preference defaults.
    */
   @Override
   public boolean isSmartHome() {
      return true;
   }

   @Override
   public boolean isHomeEndToLineNotDocument() {
      return true;
   }

   @Override
   public boolean isCursorLeftRightLimited() {
      return true;
   }

   @Override
   public boolean isSmartEnterAutoIndent() {
      return true;
   }

   @Override
   public boolean isSmartEnterDeleteWhitespace() {
      return true;
   }

   @Override
   public boolean isSmartEnterIgnoreEmptyLines() {
      return true;
   }

   /**
    * Tabs stay tab characters, and getTabSize gives their width.
    */
   @Override
   public boolean isTabToSpaces() {
      return false;
   }

   /**
    * The default tab size of the text settings.
    */
   @Override
   public int getTabSize() {
      return 4;
   }
}
