/*
 * Wraps one non-null completion value; hashCode follows the value, and two items are equal only
 * when both their class and their value match.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CompletionItem {

  protected final String value;

  public CompletionItem(@NotNull String value) {
    if (value == null) {
      nullCheckFailed(0);
    }

    this.value = value;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    // Compares exact classes, so a subclass instance never equals a base instance holding the same
    // value.
    return other != null && other.getClass() == getClass()
        ? value.equals(((CompletionItem)other).value) : false;
  }

  public final String getValue() {
    return value;
  }

  public int length() {
    return value.length();
  }

  public void appendTo(int columnIndex, @NotNull StyledTextSink builder) {
    if (builder == null) {
      nullCheckFailed(1);
    }

    builder.getLogger(value);
  }

  private static void nullCheckFailed(int argNo) {
    String exceptionText = String.format("Argument %s for @NotNull parameter must not be null",
        argNo == 1 ? "1" : "0");
    throw new IllegalArgumentException(exceptionText);
  }
}
