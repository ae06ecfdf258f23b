package norterex;

import com.miratra.norterex.Icons;

import org.jetbrains.annotations.NotNull;

/**
 * The icon of a directory or repository node. Each variant is one column of the directories image
 * strip, in declaration order; the rows hold the plain, the repository and the inactive look.
 */
enum IconVariant {
  /**
   * Reordering or inserting constants changes the column of the strip that each variant shows.
   */
  NORMAL,
  MODIFIED,
  UNTRACKED,
  IGNORED,
  MISSING,
  BARE,
  LINKED,
  PLACEHOLDER,
  IN_OPERATION;

  /**
   * @param state 2 when the node itself is modified, 1 when something below it is, else 0
   */
  @NotNull
  static IconVariant of(@NotNull FileStatus status, int state) {
    // The status checks come before state, so an untracked, ignored or missing node keeps that
    // icon even when it is modified.
    if (status == FileStatus.UNTRACKED) {
      return UNTRACKED;
    }
    if (status == FileStatus.IGNORED) {
      return IGNORED;
    }
    if (status == FileStatus.MISSING) {
      return MISSING;
    }
    return state > 0 ? MODIFIED : NORMAL;
  }

  /**
   * @param active false gives the inactive look, whatever root says
   * @param root whether the node is a repository root
   */
  @NotNull
  PaintableImage image(boolean active, boolean root) {
    // For example, an active repository root uses row 1, and any inactive node uses row 2.
    int row = !active ? 2 : root ? 1 : 0;
    return Icons.getDirectoriesIcons().getCell(row, ordinal());
  }
}
