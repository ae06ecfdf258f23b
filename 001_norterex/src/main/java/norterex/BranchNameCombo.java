/*
 * Choice combo whose items are CommitRef3 branches shown by their display name; formatItem casts
 * each item, so any other item type fails with a ClassCastException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A combo to choose branches
 */
class BranchNameCombo extends ChoiceField
{
  BranchNameCombo(AddBranchAtCommitDialog addBranchAtCommitDialog, String s, Composite parent, boolean editable)
  {
    super(s, parent, editable);
  }

  protected @NotNull String branchLabel(@NotNull CommitRef3 branch)
  {
    return branch.getDisplayName();
  }

  @Override
  protected @NotNull String formatItem(@NotNull Object item)
  {
    return branchLabel((CommitRef3)item);
  }
}
