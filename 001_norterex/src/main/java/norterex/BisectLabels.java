/*
 * Fixed English labels for bisect actions; only the Start label goes through UiStrings.ellipsize,
 * and the others are plain literals.
 */
package norterex;

public class BisectLabels {
   public static String getBisectName() {
      return "Bisect";
   }

   public static String getStartLabel() {
      return UiStrings.ellipsize("Start");
   }

   public static String getMarkGoodLabel() {
      return "Mark HEAD as Good";
   }

   public static String getMarkBadLabel() {
      return "Mark HEAD as Bad";
   }

   public static String getTryCommitLabel() {
      return "Try Commit";
   }
}
