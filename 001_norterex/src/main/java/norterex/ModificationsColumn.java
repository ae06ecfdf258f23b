/*
 * Table column for FileDiff rows that shows changed, added and removed line counts as "~n", "+n"
 * and "-n". Each count is colored with a strengthened version of the matching diff background
 * color. Rows are sorted by file path in hierarchy order, as in the File column.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public class ModificationsColumn extends TableColumn<FileDiff> {
  private final DiffBackgroundColors owner;

  public ModificationsColumn(DiffBackgroundColors colors) {
    super("Modifications");
    this.owner = colors;
  }

  @Override
  protected void renderCell(@NotNull FileDiff file, @NotNull StyledTextSink sink) {
    int changed = file.getChangedLines();
    // Counts of zero or less are skipped, so a row with no counted lines renders an empty cell.
    if (changed > 0) {
      sink.setValue("~" + changed, new ColorValue(lightenColor(this.owner.getModified())));
    }

    int added = file.getAddedLines();
    if (added > 0) {
      // A space is written first only when earlier text exists; for example, changed 0, added 3
      // and removed 2 render as "+3 -2".
      if (sink.getLength() > 0) {
        sink.getLogger(" ");
      }

      sink.setValue("+" + added, new ColorValue(lightenColor(this.owner.getAdded())));
    }

    int removed = file.getRemovedLines();
    if (removed > 0) {
      if (sink.getLength() > 0) {
        sink.getLogger(" ");
      }

      sink.setValue("-" + removed, new ColorValue(lightenColor(this.owner.getRemoved())));
    }
  }

  @Override
  public int compare(@NotNull FileDiff first, @NotNull FileDiff second, boolean ascending) {
    FsPathComparator comparator = FsPathComparator.hierarchy;
    int result = comparator.compare(first.getRepository(), second.getRepository());
    return Comparators.applyDirection(result, ascending);
  }

  // Scales each channel's distance from white by six, turning a pale background color into a strong text color.
  private static Color lightenColor(Color color) {
    int red = color.getRed();
    int green = color.getGreen();
    int blue = color.getBlue();
    // Example: a channel of 230 becomes 255 - 6*25 = 105, while a channel of 200 would give -75
    // and is clamped to 0.
    int newRed = Math.max(0, 255 - 6 * (255 - red));
    int newGreen = Math.max(0, 255 - 6 * (255 - green));
    int newBlue = Math.max(0, 255 - 6 * (255 - blue));
    return new Color(newRed, newGreen, newBlue);
  }
}
