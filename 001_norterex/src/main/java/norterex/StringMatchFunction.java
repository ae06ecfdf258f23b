/*
 * Turns a search string into a predicate over elements. predicateFor asks the subclass's
 * createPredicate for a text predicate and wraps it, so each element is tested through matchesAny
 * on the text extractText returns. As a Function, apply does the same for a String argument, so an
 * instance can serve as a predicate factory.
 */
package norterex;

import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class StringMatchFunction implements Function {
  /**
   * When true, the text is split at NUL characters and the element matches if any part matches.
   */
  private final boolean nulSeparated;

  protected abstract @Nullable String extractText(@NotNull Object element);

  protected abstract @NotNull Predicate createPredicate(@NotNull String text);

  protected StringMatchFunction(boolean nulSeparated) {
    this.nulSeparated = nulSeparated;
  }

  public final @NotNull Predicate predicateFor(String pattern) {
    Predicate predicate = this.createPredicate(pattern);
    Predicate wrappedPredicate = (o) -> {
      return this.matchesAny(predicate, o);
    };
    if (wrappedPredicate == null) {
      $$$reportNull$$$0(0);
    }

    return wrappedPredicate;
  }

  private boolean matchesAny(@NotNull Predicate predicate, @NotNull Object element) {
    if (predicate == null) {
      $$$reportNull$$$0(1);
    }

    if (element == null) {
      $$$reportNull$$$0(2);
    }

    String text = this.extractText(element);
    // Elements that yield no text never match.
    if (text == null) {
      return false;
    } else if (!this.nulSeparated) {
      return predicate.test(text);
    } else {
      // each NUL-separated segment is tested on its own
      int position = 0;

      // For "ab", NUL, "cd" the parts "ab" and "cd" are tested, and a trailing NUL adds an empty
      // last part. The loop ends when indexOf returns -1, which sets position to 0.
      do {
        int segmentEnd = text.indexOf(0, position);
        String segment = segmentEnd >= 0 ? text.substring(position, segmentEnd) : text.substring(position);
        if (predicate.test(segment)) {
          return true;
        }

        position = segmentEnd + 1;
      } while(position > 0);

      return false;
    }
  }

  @Override
  public @NotNull Object apply(Object text) {
    return this.predicateFor((String)text);
  }

  // Reports a violated @NotNull contract.
  private static void $$$reportNull$$$0(int index) {
    String message;
    switch (index) {
      case 1:
      case 2:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
      default:
        message = "@NotNull method must not return null";
    }

    Object[] args;
    switch (index) {
      case 1:
        args = new Object[]{"0"};
        break;
      case 2:
        args = new Object[]{"1"};
        break;
      default:
        args = new Object[0];
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (index) {
      case 1:
      case 2:
        exception = new IllegalArgumentException(formatted);
        break;
      default:
        exception = new IllegalStateException(formatted);
    }

    throw exception;
  }
}
