/*
 * Search panel whose reload calls load on every provider of the owning dialog, not only the one
 * shown in the selected tab.
 */
package norterex;

class SearchItemsPanel extends FindActionController {

    final SearchDialog dialog2;

    SearchItemsPanel(SearchDialog dialog, ObjectHolder completion, BaseDialog host)
    {
        super(completion, host);

        this.dialog2 = dialog;
    }

    @Override
    public void reload()
    {
        ActionProvider[] items2 = dialog2.items;
        for ( int i = 0; i < items2.length; i++ )
        {
            ActionProvider item = items2[ i ];
            item.load();
        }
    }
}
