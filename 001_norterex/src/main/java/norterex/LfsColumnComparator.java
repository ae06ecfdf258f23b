/*
 * Text comparator with the column header "LFS" that passes the text and ordering of revision
 * entries to LfsColumn and reports itself as not sortable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * LFS column. Only RevisionFileEntry items have text and order; any other item gets empty text, and a
 * mixed pair compares as equal.
 */
final class LfsColumnComparator extends TextComparator {

  public LfsColumnComparator() {
    super("LFS");
  }

  public String describe(@NotNull FileItem file) {
    if (file instanceof RevisionFileEntry) {
      RevisionFileEntry entry = (RevisionFileEntry) file;
      return LfsColumn.describeLfs(entry, false);
    } else {
      return "";
    }
  }

  /**
   * The ascending flag goes unchanged to LfsColumn.compareLfs.
   */
  public int compareLfsRefs(@NotNull FileItem file, @NotNull FileItem other, boolean ascending) {
    if ((file instanceof RevisionFileEntry) && (other instanceof RevisionFileEntry)) {
      RevisionFileEntry entry = (RevisionFileEntry) file;
      RevisionFileEntry otherEntry = (RevisionFileEntry) other;
      return LfsColumn.compareLfs(entry, otherEntry, ascending);
    } else {
      return 0;
    }
  }

  @Override
  protected boolean isSortable() {
    return false;
  }

  /**
   * Both Object entry points cast their arguments to FileItem, so any other object raises
   * ClassCastException.
   */
  @Override
  public String toText(@NotNull Object o) {
    return describe((FileItem) o);
  }

  @Override
  public int compare(@NotNull Object o, @NotNull Object o1, boolean z) {
    return compareLfsRefs((FileItem) o, (FileItem) o1, z);
  }
}
