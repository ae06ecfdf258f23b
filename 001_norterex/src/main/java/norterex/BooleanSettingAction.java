/*
 * Base for menu toggles that each mirror one boolean of a ViewSettings. The static factories
 * return one subclass per flag. accepts copies the current setting into the checked state, and
 * perform flips it, writes it back and refreshes the tree so the view reflects the change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BooleanSettingAction extends NodeAction<BranchNode3>
{
    public static NodeAction firstFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new FirstFlagAction( target, node, model );
    }

    public static NodeAction secondFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new SecondFlagAction( target, node, model );
    }

    public static NodeAction thirdFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new ThirdFlagAction( target, node, model );
    }

    public static NodeAction fourthFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new FourthFlagAction( target, node, model );
    }

    public static NodeAction fifthFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new FifthFlagAction( target, node, model );
    }

    public static NodeAction sixthFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new SixthFlagAction( target, node, model );
    }

    public static NodeAction seventhFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new SeventhFlagAction( target, node, model );
    }

    public static NodeAction eighthFlag( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        return new EighthFlagAction( target, node, model );
    }

    private final ViewSettings target;

    private final TreeController model;

    /**
     * Selectable is set before initialize, and initialize comes after target and model are stored,
     * so any hook it reaches sees both fields.
     */
    BooleanSettingAction( @NotNull ViewSettings target,
            @NotNull BranchNode3 node, @NotNull TreeController model )
    {
        super( node );
        this.target = target;
        this.model = model;

        setSelectable( true );
        initialize();
    }

    @Override
    protected boolean accepts( @NotNull BranchNode3 node )
    {
        // The check mark is resynced from the setting on every accepts call, so changes made to
        // ViewSettings elsewhere show up. isAllowed always returns true here.
        setSelected( getSetting( target ) );
        return isAllowed( target );
    }

    @Override
    protected boolean alwaysEnabled()
    {
        return true;
    }

    @Override
    protected final void perform( @NotNull BranchNode3 node )
    {
        // The new value comes from the checked state, not from the setting. A checked item gives
        // false, which is written to the settings and to the check mark before the tree refresh.
        boolean value = !isSelected();

        setSetting( target, value );
        setSelected( value );

        model.refreshTree();
    }

    private boolean isAllowed( ViewSettings target )
    {
        return true;
    }

    /**
     * Subclasses map these two methods to the getter and setter of a single ViewSettings property.
     */
    protected abstract boolean getSetting( ViewSettings target );

    protected abstract void setSetting( ViewSettings target, boolean value );
}
