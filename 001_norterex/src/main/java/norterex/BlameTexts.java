package norterex;

/**
 * User-visible strings for blaming and investigating files, and for the blame view's commands.
 */
public final class BlameTexts {
   /**
    * Passed through UiStrings.ellipsize, as the investigate label is.
    */
   public static String getAnnotateLabel() {
      return UiStrings.ellipsize("Blame");
   }

   public static String getAnnotateDescription() {
      return "Show for each line of the selected file which commit changed it last.";
   }

   public static String getInvestigateLabel() {
      return UiStrings.ellipsize("Investigate");
   }

   public static String getInvestigateDescription() {
      return "Investigate the history of the selected file and where its lines originate from.";
   }

   /**
    * The perspective, highlight and whitespace labels are returned exactly as written.
    */
   public static String getBlamePerspectiveLabel() {
      return "Blame Perspective";
   }

   public static String getBlameOriginLabel() {
      return "Blame+Origins Perspective";
   }

   public static String getOriginsLabel() {
      return "Origins Perspective";
   }

   public static String getHighlightBlameLabel() {
      return "Highlight Changes of Current Blame Commit";
   }

   public static String getHighlightOriginLabel() {
      return "Highlight Changes of Current Origin Commit";
   }

   public static String getIgnoreWhitespaceLabel() {
      return "Ignore Whitespace Changes";
   }
}
