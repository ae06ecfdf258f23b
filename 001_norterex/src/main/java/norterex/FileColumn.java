/*
 * Table column for FileDiff rows that shows each file's path and an icon chosen by change type,
 * and sorts rows by path in hierarchy order. writePath is public and static and renders any
 * FsPath, not just a row's, as a dimmed parent directory followed by the file name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileColumn extends TableColumn<FileDiff> {
  public FileColumn() {
    super("File");
  }

  public static void writePath(@NotNull FsPath path, @NotNull ValueSink sink) {
    FsPath parent = path.getParent();
    // Example: when the parent is a folder other than the root, the parent's relative string plus
    // "/" is written in the light auxiliary color before the name; a null or root parent leaves
    // only the name.
    if (parent != null && !parent.isRoot()) {
      sink.setValue(parent.toRelativeString() + "/", new ColorValue("table.auxiliary.foregroundLight"));
    }

    sink.getLogger(path.getName());
  }

  @Override
  protected void renderCell(@NotNull FileDiff file, @NotNull StyledTextSink sink) {
    writePath(file.getRepository(), sink);
  }

  @Override
  @Nullable
  public PaintableImage getIcon(@NotNull FileDiff file) {
    // Additions, removals and renames each map to their own style; any other change type is
    // asserted to be a modification.
    FileDiffChangeType changeType = file.getChangeType();
    if (changeType == FileDiffChangeType.ADDITION) {
      return HighlightStyles.LEFT_STYLE.getStyle();
    } else if (changeType == FileDiffChangeType.REMOVAL) {
      return HighlightStyles.THIRD_STYLE.getStyle();
    } else if (changeType == FileDiffChangeType.RENAME) {
      return HighlightStyles.FOURTH_STYLE.getStyle();
    } else {
      Assertions.assertTrue(changeType == FileDiffChangeType.MODIFICATION);
      return HighlightStyles.RIGHT_STYLE.getStyle();
    }
  }

  @Override
  public int compare(@NotNull FileDiff first, @NotNull FileDiff second, boolean ascending) {
    FsPathComparator comparator = FsPathComparator.hierarchy;
    int result = comparator.compare(first.getRepository(), second.getRepository());
    // The hierarchy comparison is ascending, and Comparators.applyDirection adjusts it to the
    // requested direction.
    return Comparators.applyDirection(result, ascending);
  }
}
