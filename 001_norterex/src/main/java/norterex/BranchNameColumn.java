/*
 * Table column that shows each branch row by its display name; the dialog argument is not stored
 * and the column key goes to the superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchNameColumn extends DelegatingComparator {

  BranchNameColumn(FetchMoreDialog dialog, String columnKey) {
    super(columnKey);
  }

  public String getBranchName(@NotNull CommitRef3 branch) {
    return branch.getDisplayName();
  }

  @Override
  public String toText(@NotNull Object element) {
    return this.getBranchName((CommitRef3)element);
  }
}
