/*
 * Binds the toggle to ViewSettings: getSetting reads isUnversioned, while setSetting writes
 * setUnversionedFiles.
 */
package norterex;

class SixthFlagAction extends BooleanSettingAction
{
    SixthFlagAction( ViewSettings target, BranchNode3 node,
            TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isUnversioned();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setUnversionedFiles( value );
    }
}
