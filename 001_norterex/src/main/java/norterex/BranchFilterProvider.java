package norterex;

/**
 * Supplies the settings dialog that the branch filter action opens.
 */
public abstract class BranchFilterProvider
{

    /**
     * Returns the dialog opened by the {@link #createItem() action item}.
     */
    protected abstract BaseDialog getDialog();


    protected BranchFilterProvider ()
    {
    }


    public final Action createItem ()
    {
        return new BranchFilterItem (this);
    }


    /*package*/ final void refresh ()
    {
        getDialog ().show (OptionHandler.NO_OP);
    }

}
