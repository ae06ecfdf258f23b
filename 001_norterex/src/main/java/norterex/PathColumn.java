/*
 * Table column that shows a comment row's path relative to its root and sorts by null or non-null
 * path, then path string, then jump length.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PathColumn extends CommentColumnBase {
  public PathColumn() {
    super("Path");
  }

  @Override
  public void drawCell(@NotNull CommentRow r, @NotNull ValueSink renderer) {
    FsPath path = r.getRef();
    if (path == null) return;
    renderer.getLogger(PathConverter.toRelativePath(path));
    if (r instanceof JumpTarget jumper) {
      // Jump targets get a dimmed ":length" suffix after the path, for example ":12".
      renderer.setValue(":" + jumper.length(), new ColorValue("table.auxiliary.foregroundDark"));
    }
  }

  @Override
  public int compare(@NotNull CommentRow l, @NotNull CommentRow r, boolean rising) {
    FsPath l0 = l.getRef();
    FsPath r0 = r.getRef();
    // Rows whose path is null are ordered against the others first; later steps run only when both
    // paths exist and tie.
    int result = Comparators.applyDirection(Comparators.compareNullity(l0, r0), rising);
    if (l0 != null && r0 != null && result == 0) {
      result = Comparators.applyDirection(Comparators.compareNullable(l0.getPathString(), r0.getPathString()), rising);
      if (result != 0) return result;
      // Rows that are not jump targets count as -1, so they sort apart from any jump target with a
      // non-negative length on the same path.
      int lx = l instanceof JumpTarget jumper ? jumper.length() : -1;
      int rx = r instanceof JumpTarget jumper ? jumper.length() : -1;
      result = Comparators.applyDirection(Comparators.compareInts(lx, rx), rising);
    }
    return result;
  }
}
