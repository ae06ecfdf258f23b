package norterex;

import java.util.Locale;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Builds predicates that match a text containing the pattern, with case ignored.
 */
public final class IgnoreCasePatternFactory implements PatternFactory {
   public static final PatternFactory IGNORE_CASE_CONTAINS = new IgnoreCasePatternFactory();

   private IgnoreCasePatternFactory() {
   }

   @Override
   @NotNull
   public Predicate createPattern(@NotNull String pattern) {
      // Lowered once per pattern with Locale.ROOT, so matching does not depend on the default
      // locale.
      final String needle = pattern.toLowerCase(Locale.ROOT);
      // A null text never matches; any other object is matched through its toString.
      return (Predicate<Object>) text -> text != null && text.toString().toLowerCase(Locale.ROOT).contains(needle);
   }
}
