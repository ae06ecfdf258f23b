package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored width of one table column, for the primary and the secondary (double-scale) layout;
 * 0 means not set.
 */
public final class ColumnWidth {

  private final String name;
  private final int width;
  private final int width2x;

  public ColumnWidth(@NotNull String name, int width, int width2x) {
    this.name = name;
    this.width = width;
    this.width2x = width2x;
  }

  @NotNull
  public String getName() {
    return name;
  }

  public int getWidth() {
    return width;
  }

  public int getWidth2x() {
    return width2x;
  }

  @Override
  public String toString() {
    // Prints the name, then both widths, e.g. "Author: 120/240"; 0 stands for an unset width.
    return name + ": " + width + "/" + width2x;
  }
}
