/*
 * Unmodifiable list of text lines in which every line but the last must end with a newline,
 * checked on construction. Factories build it from a list, a copied array or a NamedRowSource, and
 * equality compares the line contents.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TextLines {
  private final String[] lines;

  public static @NotNull TextLines fromList(@NotNull List lines) {
    return new TextLines((String[]) lines.toArray(new String[0]));
  }

  public static @NotNull TextLines fromArray(@NotNull String[] lines) {
    return new TextLines(Arrays.copyOf(lines, lines.length));
  }

  public static @NotNull TextLines fromText(@NotNull NamedRowSource lines) {
    List tmp = new ArrayList(lines.getRowCount());
    for (int i = 0; i < lines.getRowCount(); i++) {
      String s = lines.getRowName(i);
      // Rows carry no ending, so a newline is added to all but the last: rows "a", "b" give "a\n",
      // "b".
      if (i < lines.getRowCount() - 1)
        s += "\n";
      tmp.add(s);
    }
    return TextLines.fromList(tmp);
  }

  private TextLines(@NotNull String[] lines) {
    // The last line may lack a newline, and an empty array passes.
    for (int i = 0; i < lines.length - 1; i++)
      Assertions.assertTrue(LineEndings.endsWithNewline(lines[i]));
    this.lines = lines;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    TextLines line = (TextLines) o;
    return Arrays.equals(lines, line.lines);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(lines);
  }

  public int size() {
    return lines.length;
  }

  public boolean isEmpty() {
    return lines.length == 0;
  }

  public @NotNull String getLine(int i) {
    if (i < 0 || i >= lines.length)
      throw new LocalizedException(i + " " + lines.length);
    return lines[i];
  }

  public @NotNull TextLines subLines(int i, int i1) {
    // Copies lines from i up to but excluding i1. The slice is validated again, and its last line
    // may keep its newline.
    return new TextLines(Arrays.copyOfRange(lines, i, i1));
  }
}
