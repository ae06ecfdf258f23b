package norterex;

/**
 * Ids of the commands of the blame view, which have their own key bindings apart from the
 * application's.
 */
public final class BlameActionKeys {
   public static final ActionEvent perspective = ActionEvent.of("blamePerspectiveBlame");
   /**
    * Differs from the next id only by "Blame"; the two name separate commands.
    */
   public static final ActionEvent origin = ActionEvent.of("blamePerspectiveBlameOrigins");
   public static final ActionEvent origins = ActionEvent.of("blamePerspectiveOrigins");
   public static final ActionEvent highlightBlame = ActionEvent.of("blameHighlightBlameChanges");
   public static final ActionEvent highlightOrigin = ActionEvent.of("blameHighlightOriginChanges");
   public static final ActionEvent ignoreWhitespace = ActionEvent.of("blameIgnoreWhitespaceChanges");
   public static final ActionEvent lineHistory = ActionEvent.of("blameToggleLineHistory");
}
