package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the text typed into a filter or search field into a predicate over candidate strings.
 */
public interface PatternFactory {
   /**
    * Must return a predicate even for text that can't be compiled.
    */
   @NotNull
   Predicate createPattern(@NotNull String pattern);
}
