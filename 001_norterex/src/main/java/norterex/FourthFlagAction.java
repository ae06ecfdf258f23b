/*
 * Binds the toggle to the rename-sources property: getSetting reads isRenameSources and setSetting
 * writes setRenameSources.
 */
package norterex;

class FourthFlagAction extends BooleanSettingAction
{
    FourthFlagAction( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isRenameSources();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setRenameSources( value );
    }
}
