/*
 * An action on the shortcuts page that sets each selected assignment's layout to the value stored
 * for its action key in the page's accelerators. It then passes those assignments to the page's
 * table so their rows are updated.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RestoreAssignments extends SelectionFilter<AssignmentHolder> {

  final ShortcutsPreferencePage owner;

  RestoreAssignments(
    ShortcutsPreferencePage owner, AssignmentHolder aHolder)
  {
    super(aHolder);
    this.owner = owner;
  }

  @Override
  protected boolean accepts(@NotNull AssignmentHolder aHolder) {
    // Besides the base filter's check, at least one assignment must be selected.
    return super.accepts(aHolder) && aHolder.getSelectedItems().size() >= 1;
  }

  @Override
  protected void execute(@NotNull AssignmentHolder aHolder) {
    Set items = aHolder.getSelectedItems();
    for (Iterator iter = items.iterator(); iter.hasNext();) {
      Assignment assignment = (Assignment) iter.next();
      ActionEvent aKey = assignment.getKey();
      assignment.setValue((ControlLayout) owner.accelerators.get(aKey));
    }
    owner.table.replaceItems(items, items);
  }
}
