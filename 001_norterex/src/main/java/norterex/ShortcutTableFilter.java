/*
 * Narrows the shortcut table to assignments whose command name or description matches the search
 * pattern built from the filter text. It redraws the list after each state update.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShortcutTableFilter extends FilteredListField {

  ShortcutTableFilter( ShortcutsPreferencePage creator,
                       SearchField filterControl,
                       ControlState targetList,
                       PopupMenuExtender menuHandler
  ) {
    super( filterControl, targetList, menuHandler );
  }

  @Override
  protected List filterItems( List items, String filterInput, boolean includeNeighbors ) {
    Predicate test = SearchPatterns.DEFAULT.createPattern( filterInput );
    // Input order is kept, and the capacity covers the case where every row matches.
    List result = new ArrayList( items.size() );
    for( Assignment assignment : (List<Assignment>)items ) {
      boolean matches = test.test( assignment.owner.getName() );
      String description = assignment.owner.getDescription();
      // The description is tested only when the name misses and a description exists.
      if( !matches && description != null ) {
        matches = test.test( description );
      }
      if( matches ) {
        result.add( assignment );
      }
    }
    return result;
  }

  @Override
  protected void applyState( @Nullable String filter, boolean updateNeighbors, boolean filterChanged, @NotNull ControlState itemList ) {
    super.applyState( filter, updateNeighbors, filterChanged, itemList );
    // The redraw runs after the base class has applied the state.
    itemList.redraw();
  }

}
