/*
 * An action on the shortcuts page that removes the layout from each selected assignment, then
 * passes those assignments to the page's table so their rows are updated.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ClearAssignments extends SelectionFilter<AssignmentHolder> {

  final ShortcutsPreferencePage owner;

  ClearAssignments(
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
      assignment.setValue(null);
    }
    owner.table.replaceItems(items, items);
  }
}
