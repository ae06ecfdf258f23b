package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Base for string predicates built on top of another predicate; matches delegates to it.
 */
public abstract class AbstractPredicate implements Predicate {
   private final Predicate pattern;

   protected AbstractPredicate(@NotNull Predicate pattern) {
      this.pattern = pattern;
   }

   /**
    * A text matches exactly when the wrapped predicate's test accepts it.
    */
   public boolean matches(String text) {
      return pattern.test(text);
   }
}
