/*
 * Binds the toggle to the skipped property of ViewSettings: getSetting reads isSkipped and
 * setSetting writes setSkipped.
 */
package norterex;

class FifthFlagAction extends BooleanSettingAction
{
    FifthFlagAction( ViewSettings target,
            BranchNode3 node, TreeController model )
    {
        super( target, node, model );
    }

    @Override
    protected boolean getSetting( ViewSettings target )
    {
        return target.isSkipped();
    }

    @Override
    protected void setSetting( ViewSettings target, boolean value )
    {
        target.setSkipped( value );
    }
}
