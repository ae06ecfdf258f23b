/*
 * Debug menu action that flips the hosting-provider flag in the graph settings and then opens the
 * preferences in the app's scope. It reaches both through the owning menu builder's controller.
 */
package norterex;

class ToggleHostingAction extends Action
{
    final BranchesMenuBuilder parent;


    ToggleHostingAction(final BranchesMenuBuilder parent, final String text)
    {
        super(text);
        this.parent = parent;
    }


    @Override
    protected void execute()
    {
        final GraphSettings graphSettings = this.parent.owner.appContext.getGraphSettings();
        graphSettings.setEnableHostingProvider(!graphSettings.isEnableHostingProvider());
        this.parent.owner.appContext.getPreferencesContext().open(null, this.parent.owner.appContext.getScope());
    }
}
