/*
 * Choice field whose items are CommitRelation objects, each shown by its summary text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class MainBranchDialogCombo extends ChoiceField {
  MainBranchDialogCombo(MainBranchDialog tMainBranchDialog, String s, Composite composite) {
    super(s, composite);
  }

  @NotNull
  protected String getBranchName(@NotNull CommitRelation relation) {
    String s = relation.getSummary();
    return s;
  }

  @Override
  @NotNull
  protected String formatItem(@NotNull Object object) {
    // Every item must be a CommitRelation, or this cast throws ClassCastException.
    return getBranchName((CommitRelation)object);
  }
}
