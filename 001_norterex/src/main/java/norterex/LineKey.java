/*
 * Plain text holder whose toString returns the text; equality stays identity.
 */
package norterex;

public class LineKey
{
   private final String text;

   public LineKey(String text) {
      this.text = text;
   }

   @Override
   public String toString() {
      return this.text;
   }
}
