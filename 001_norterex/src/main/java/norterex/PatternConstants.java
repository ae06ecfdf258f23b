package norterex;

import java.util.function.Predicate;

/**
 * Predicates shared by the pattern factories.
 */
final class PatternConstants {
   /**
    * Stands in for a pattern that could not be compiled: it matches nothing.
    */
   static final Predicate FALLBACK = text -> false;

   /**
    * Holds shared constants only and is never instantiated.
    */
   private PatternConstants() {
   }
}
