/*
 * Close action that first calls the dialog's prepareAndShow and then runs CloseAction2's own
 * execute with its return code.
 */
package norterex;

class SaveAction extends CloseAction2
{
    final SaveChangesDialog owner;

    SaveAction(SaveChangesDialog owner,
               String text, int returnCode)
    {
        super(owner, text, returnCode);

        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        this.owner.prepareAndShow();

        super.execute();
    }
}
