/*
 * Choice field whose items are CommitRef3 values, each shown by its display name; formatItem casts
 * the item and delegates to toLabel.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BranchChoiceField extends ChoiceField {
  BranchChoiceField(WorktreeAddDialog worktreeAddDialog, String labelText, Composite panel) {
    super(labelText, panel);
  }

  protected @NotNull String toLabel(@NotNull CommitRef3 branch) {
    String name = branch.getDisplayName();
    return name;
  }

  @Override
  protected @NotNull String formatItem(@NotNull Object item) {
    return toLabel((CommitRef3) item);
  }
}
