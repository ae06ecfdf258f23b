package norterex;

import java.util.Locale;

/**
 * The pattern factories of the search fields.
 */
public final class SearchPatterns {
   /**
    * Matches candidates that contain the pattern, ignoring case.
    */
   public static final PatternFactory exact = pattern -> {
      // Lowercased once per pattern, not once per candidate.
      String lowerPattern = pattern.toLowerCase(Locale.ROOT);
      // A null candidate never matches; a candidate that is not a String throws
      // ClassCastException.
      return text -> text != null && ((String) text).toLowerCase(Locale.ROOT).contains(lowerPattern);
   };

   /**
    * Matches the humps of camel-case names, e.g. "FB" matches "FooBar".
    */
   public static final PatternFactory fuzzy = CamelCasePatternFactory.INSTANCE;

   /**
    * Like exact, and a leading "!" negates the pattern.
    */
   public static final PatternFactory DEFAULT = new NegationAwarePatternFactory(exact);

   private SearchPatterns() {
   }
}
