/*
 * Forwards each selection change in the editor group to the owning CompositeGroup, which passes it
 * on to its group listeners.
 */
package norterex;

class ChangeNotifyingGroup extends AbstractGroupAction
{
    final CompositeGroup owner;

    ChangeNotifyingGroup(CompositeGroup owner, LineTextEditor... items)
    {
        super(items);
        this.owner = owner;
    }

    @Override
    protected void onSelectionChanged()
    {
        owner.notifyListeners();
    }
}
