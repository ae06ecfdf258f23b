/*
 * Static helpers for file names: case folding controlled by a platform flag, extension extraction,
 * and a display form of a path. lowerCasePaths is true on Windows or macOS, and toCaseSafe
 * lowercases only then, so the same two names can compare equal on one platform and differ on
 * another.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileNames {
   public static final boolean lowerCasePaths;

   public static String toCaseSafe(@NotNull String name) {
      if(name == null) {
         $$$reportNull$$$0(2);
      }

      // toLowerCase() without a Locale uses the default locale's rules.
      return lowerCasePaths?name.toLowerCase():name;
   }

   @Nullable
   public static String getExtension(@NotNull String filename) {
      if(filename == null) {
         $$$reportNull$$$0(3);
      }

      int pos = FileUtils2.extensionIndex(filename);
      // Only a position above 0 gives a result, namely the text after that position. For example,
      // pos 3 in "abc.x" returns "x", while 0 or a negative position returns null.
      return pos > 0?filename.substring(pos + 1):null;
   }

   @NotNull
   public static String toDisplayName(@NotNull Path path) {
      if(path == null) {
         $$$reportNull$$$0(4);
      }

      // non-breaking spaces keep the path on one line
      String s = PathAliases.replaceAliases(path).replace(' ', '\u00a0');
      if(s == null) {
         $$$reportNull$$$0(5);
      }

      return s;
   }

   static {
      // This runs once when the class loads, so the flag stays the same for the whole run.
      lowerCasePaths = Platform2.isWindows() || Platform2.isMacOs();
   }

   /**
    * Index 5 is the return-value case and throws IllegalStateException; every other index throws
    * IllegalArgumentException for a null argument.
    */
   private static void $$$reportNull$$$0(int index) {
      String format;
      switch(index) {
      case 5:
         format = "@NotNull method must not return null";
         break;
      default:
         format = "Argument %s for @NotNull parameter must not be null";
         break;
      }

      Object[] args;
      switch(index) {
      case 5:
         args = new Object[0];
         break;
      case 1:
         args = new Object[]{"1"};
         break;
      default:
         args = new Object[]{"0"};
         break;
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch(index) {
      case 5:
         exception = new IllegalStateException(message);
         break;
      default:
         exception = new IllegalArgumentException(message);
         break;
      }

      throw exception;
   }
}
