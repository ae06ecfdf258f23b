/*
 * Reports a one-byte match at each LF not directly preceded by CR, remembering the previous byte
 * between calls.
 */
package norterex;

class CrlfLineFilter implements PatternMatcher {
   private boolean sawCr;

   @Override
   public boolean matchesAt(int pos, byte b) {
      if (b == 13) {
         sawCr = true;
         return false;
      } else {
         boolean newLine = b == 10 && !sawCr;
         sawCr = false;
         return newLine;
      }
   }

   @Override
   public int length() {
      return 1;
   }
}
