/*
 * Binds the toggle to ViewSettings: getSetting reads isUnchanged, while setSetting writes
 * setUnchangedFiles.
 */
package norterex;

class SeventhFlagAction extends BooleanSettingAction
{
    SeventhFlagAction( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isUnchanged();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setUnchangedFiles( value );
    }
}
