/*
 * Table column that shows each rebase entry's display text as its cell text, casting every row
 * element to RebaseEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IdColumn extends TextComparator {

  IdColumn(RewriteHistoryDialog owner, String title) {
    super(title);
  }

  public String getIds(@NotNull RebaseEntry data) {
    return data.getDisplayText();
  }

  @Override
  public String toText(@NotNull Object element) {
    return getIds((RebaseEntry) element);
  }
}
