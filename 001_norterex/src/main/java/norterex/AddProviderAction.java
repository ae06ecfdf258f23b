package norterex;

/**
 * Add menu entry of the hosting providers tab: adds an account of one provider type.
 */
final class AddProviderAction extends Action {
    private final HostingProvidersTab tab;
    private final HostingProvider provider;

    AddProviderAction(HostingProvidersTab tab, String text, HostingProvider provider) {
        super(text);
        this.tab = tab;
        this.provider = provider;
    }

    /**
     * The provider type is fixed when the action is created, and the tab runs the account task.
     */
    @Override
    protected void execute() {
        tab.runAccountTask(provider);
    }
}
