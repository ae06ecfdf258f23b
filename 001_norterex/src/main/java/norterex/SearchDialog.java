/*
 * Dialog with one tab per ActionProvider and a single search panel whose provider follows the
 * selected tab. The shortcuts map, keyed by tab index with key-stroke values, lets a key press
 * switch tabs.
 */
package norterex;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class SearchDialog extends BaseDialog
{

  final ActionProvider[] items;
  final ObjectHolder completion;

  private final Map shortcuts;

  private final int selectedIndex;
  private FindActionController panel;

  public SearchDialog(
      String attributeID,
      int preselectIndex,
      ActionProvider[] items,
      Map shortcuts,
      ObjectHolder completion,
      ShellScope parent )
  {
    super( 2164, attributeID, parent );

    // The preselected index must name an existing item, so items cannot be empty.
    Assertions.assertTrue( preselectIndex >= 0 );
    Assertions.assertTrue( preselectIndex < items.length );

    this.selectedIndex = preselectIndex;
    this.completion = completion;
    this.items = items;
    this.shortcuts = shortcuts;

    setTitle( "" );
  }

  @Override
  protected void buildContent( @NotNull Shell shell )
  {
    final BorderedTabFolder tabs = new BorderedTabFolder( shell );
    panel = new SearchItemsPanel( this, completion, this );

    panel.createControl( tabs );

    for ( int i = 0; i < items.length; i++ )
    {
      ActionProvider item = items[ i ];

      DockPanel page = tabs.addTab( item.getName(), null );

      // At build time only the preselected tab is selected and handed to the panel.
      if ( i == selectedIndex )
      {
        page.setSelected( true );
        panel.setProvider( item );
      }
    }

    tabs.addChangeListener( new ChangeListener2()
    {
      @Override
      public void notifyChanged( Object changed )
      {
        // This relies on tab order matching items, since each item added exactly one tab in index
        // order.
        int index = tabs.getSelectedIndex();
        panel.setProvider( items[ index ] );
      }
    } );

    tabs.addListener( SWT.KeyDown, new Listener()
    {
      @Override
      public void handleEvent( Event event )
      {
        // Iteration follows the map's order, so with a LinkedHashMap the earliest inserted
        // matching stroke wins; null strokes are skipped.
        for ( Iterator iter = shortcuts.entrySet().iterator(); iter.hasNext(); )
        {
          Map.Entry entry = (Map.Entry) iter.next();
          ControlLayout action = (ControlLayout) entry.getValue();

          if ( action != null && action.matches( event ) )
          {
            tabs.setSelectedIndex( ( (Integer) entry.getKey() ).intValue() );

            // Consuming the event keeps the key press from being handled further after the tab
            // switch.
            event.doit = false;
            event.type = SWT.None;
            break;
          }
        }
      }
    } );
  }
}
