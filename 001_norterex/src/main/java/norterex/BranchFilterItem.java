/*
 * Menu action labelled "Branches" that, when run, asks its owning provider to refresh, which shows
 * that provider's dialog.
 */
package norterex;

class BranchFilterItem
extends Action
{
    /*package*/ final BranchFilterProvider owner;


    /*package*/ BranchFilterItem (final BranchFilterProvider owner)
    {
        this.owner = owner;

        setText (UiStrings.ellipsize ("Branches"));
        setDescription ("Select which refs (branches, tags) should be shown.");
    }


    @Override
    protected void execute ()
    {
        this.owner.refresh ();
    }

}
