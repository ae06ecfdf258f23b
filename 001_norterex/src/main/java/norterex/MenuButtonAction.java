/*
 * Backs a MenuButtonComponent: enabled only while the owner has a popup filler, and executing it
 * shows that filler's menu at the owner's button.
 */
package norterex;

class MenuButtonAction extends Action {
    final MenuButtonComponent owner;
    
    MenuButtonAction(MenuButtonComponent owner) {
        this.owner = owner;
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && owner.popupFiller != null;
    }

    @Override
    protected void execute() {
        if (owner.popupFiller != null) {
            PopupMenus.showMenuFactory(owner.button, owner.popupFiller);
        }
    }
}
