/*
 * Opens the current hosting provider's menu anchored on the clear button; requireNotNull means a
 * provider must already have been set.
 */
package norterex;

class HostingProviderAction extends Action {
    final RepositorySelector owner;

    HostingProviderAction(RepositorySelector owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        MenuFiller menu = Assertions.requireNotNull(this.owner.hostingProvider).getMenuFiller();
        PopupMenus.showMenu(this.owner.clearButton, menu);
    }
}
