/*
 * Binds the toggle to ViewSettings: getSetting reads isIgnored, while setSetting writes
 * setIgnoredFiles.
 */
package norterex;

class ThirdFlagAction extends BooleanSettingAction
{
    ThirdFlagAction( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isIgnored();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setIgnoredFiles( value );
    }
}
