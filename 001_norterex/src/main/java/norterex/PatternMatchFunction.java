package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Builds predicates with the default search patterns; nulSeparated decides whether each
 * NUL-separated part of an element's text is tested on its own.
 */
public abstract class PatternMatchFunction extends StringMatchFunction {
  protected PatternMatchFunction(boolean nulSeparated) {
    super(nulSeparated);
  }

  @Override
  public @NotNull Predicate createPredicate(@NotNull String pattern) {
    if (pattern == null) {
      $$$reportNull$$$0(0);
    }

    // A null predicate from the compiler breaks the @NotNull contract and raises
    // IllegalStateException.
    Predicate res = SearchPatterns.DEFAULT.createPattern(pattern);
    if (res == null) {
      $$$reportNull$$$0(1);
    }

    return res;
  }

  // Reports a violated @NotNull contract.
  private static void $$$reportNull$$$0(int index) {
    String message;
    switch (index) {
      case 1:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch (index) {
      case 1:
        args = new Object[0];
        break;
      default:
        args = new Object[]{"0"};
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (index) {
      case 1:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
    }

    throw exception;
  }
}
