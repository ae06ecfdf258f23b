package norterex;

class ActionItemAdapter extends Action
{
    final ActionItem3 item;

    ActionItemAdapter(final ActionItem3 item)
    {
        this.item=item;
    }

    @Override
    protected void execute()
    {
        // Forwards to the item's onAction.
        item.onAction();
    }
}
