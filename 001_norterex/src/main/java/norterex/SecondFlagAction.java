/*
 * Binds the toggle to the from-submodules property: getSetting reads isFromSubmodules and
 * setSetting writes setFromSubmodules.
 */
package norterex;

class SecondFlagAction extends BooleanSettingAction
{
    SecondFlagAction( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isFromSubmodules();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setFromSubmodules( value );
    }
}
