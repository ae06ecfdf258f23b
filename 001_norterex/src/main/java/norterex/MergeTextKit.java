/*
 * Color scheme for the syntax color preview; it always reports itself dirty.
 */
package norterex;

class MergeTextKit extends ColorSchemeBase {
   MergeTextKit(SyntaxColorPanel panel, ThemeAccess themeAccess) {
      super(themeAccess);
   }

   @Override
   public boolean isDirty() {
      return true;
   }
}
