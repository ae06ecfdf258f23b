package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Base for factories that preprocess the pattern and leave building the predicate to another
 * factory.
 */
public abstract class AbstractPatternFactory implements PatternFactory {
   private final PatternFactory delegate;

   protected AbstractPatternFactory(@NotNull PatternFactory delegate) {
      this.delegate = delegate;
   }

   @Override
   @NotNull
   public Predicate createPattern(@NotNull String pattern) {
      // Subclasses override this to rewrite the pattern first; without an override the pattern
      // reaches the delegate unchanged.
      return delegate.createPattern(pattern);
   }
}
