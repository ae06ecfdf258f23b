/*
 * Bridges an Action to a ButtonAction: executing the Action calls onAction.
 */
package norterex;

class ActionItemAdapter extends Action
{
    final ButtonAction item;

    ActionItemAdapter(final ButtonAction item)
    {
        this.item=item;
    }

    @Override
    protected void execute()
    {
        item.onAction();
    }
}
