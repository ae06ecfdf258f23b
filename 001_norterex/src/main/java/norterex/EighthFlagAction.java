/*
 * Binds the toggle to the unchanged-assumed property: getSetting reads isUnchangedAssumed and
 * setSetting writes setUnchangedAssumed.
 */
package norterex;

class EighthFlagAction extends BooleanSettingAction
{
    EighthFlagAction( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isUnchangedAssumed();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setUnchangedAssumed( value );
    }
}
