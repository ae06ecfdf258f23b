/*
 * Answers accessibility queries for a table view. It maps a screen point to a row index and
 * describes the table, or a single row, as text through the given value function.
 */
package norterex;

import java.util.function.Function;

import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.Point;

class ListAccessibility extends AccessibleControlAdapter
{

  final Function valueGetter;
  final AbstractTable listView;

  ListAccessibility(AbstractTable listView, Function valueGetter)
  {
    this.listView = listView;
    this.valueGetter = valueGetter;
  }

  public void getChildAtPoint( final AccessibleControlEvent accessControlEvent )
  {
    // Example: a local y of 45 with rowHeight 20 and topRow 10 gives row 2 + 10 = 12; an index
    // outside the model yields -2.
    final Point point = listView.tableControl.toControl( accessControlEvent.x, accessControlEvent.y );
    int index = point.y / listView.rowHeight + listView.topRow;
    accessControlEvent.childID = index >= 0 && index < listView.model.size() ? index : -2;
  }

  public void getValue( final AccessibleControlEvent event )
  {
    // Child ID -1 describes the table itself; other IDs outside the model leave event.result
    // unchanged.
    if ( event.childID == -1 ) // Table
    {
      Object selection = listView.model.firstSelected();
      int selectionCount = listView.model.selectedCount();

      // A non-null first selection takes priority, so the count message appears only when
      // firstSelected returns null.
      String text = selection != null ? (String)valueGetter.apply(selection) :
        selectionCount == 0 ? "no line selected" : selectionCount + " lines selected";

      event.result = text;
    }
    else if ( event.childID >= 0 && event.childID < listView.model.size() )
    {
      Object item = listView.model.getItem( event.childID );
      String text = (String)valueGetter.apply(item);

      // Rows found in the selected view get a "selected: " prefix.
      if ( listView.model.getSelectedView().contains( item ) )
      {
        text = "selected: " + text;
      }

      event.result = text;
    }
  }
}
