/*
 * Action behind DialogBase's Ok button; executing it calls hasChildShells, which by default closes
 * with 2.
 */
package norterex;

class AffirmButtonAction extends Action
{
    final DialogBase dialog;

    AffirmButtonAction(final DialogBase dialog)
    {
        this.dialog=dialog;
    }

    @Override
    protected void execute()
    {
        dialog.hasChildShells();
    }
}
