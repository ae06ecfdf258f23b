/*
 * Binds the toggle to the recursive property of ViewSettings: getSetting reads isRecursive and
 * setSetting writes setRecursive.
 */
package norterex;

class FirstFlagAction extends BooleanSettingAction
{
    FirstFlagAction( ViewSettings target,
            BranchNode3 node, TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isRecursive();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setRecursive( value );
    }
}
