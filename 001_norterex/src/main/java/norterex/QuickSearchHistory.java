/*
 * Opens a tabbed search dialog over the providers from getItems, with one tab preselected. cache
 * maps tab index to key stroke and is filled by HistoryAction. The same map object is handed to
 * every dialog, so strokes set later are seen by dialogs that are already open.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class QuickSearchHistory
{
  final Map cache = new LinkedHashMap();

  private final String recentPathKey = "scQuickSearchRecentPath";
  private final ShellScope parent;

  protected QuickSearchHistory(@NotNull ShellScope parent)
  {
    this.parent = parent;
  }

  public final Action createSearchListener( int index )
  {
    return new HistoryAction( this, index );
  }

  public void openSearch( final int index )
  {
    ActionProvider[] items = getItems();

    final ObjectHolder onActiveContext = new ObjectHolder();

    final SearchDialog dialog
        = new SearchDialog( recentPathKey, index, items, cache, onActiveContext, parent );

    // The subclass hook runs before show, which receives the dialog's DialogAction.
    openDialog(dialog);

    dialog.show( new DialogAction( this, dialog ) );
  }

  protected abstract ActionProvider[] getItems();

  protected abstract void openDialog( BaseDialog dialog );
}
