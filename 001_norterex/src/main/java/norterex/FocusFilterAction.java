/*
 * Implements an action, bound to the primary modifier plus key code 70, that moves keyboard focus
 * to the owning panel's filter box.
 */
package norterex;

class FocusFilterAction extends Action {
    final RepoListPanel panel;

    FocusFilterAction(RepoListPanel panel) {
        super();
        this.panel = panel;
        this.setKeyStroke(ControlLayout.keyStroke(ShortcutKeys.primaryModifier, 70));
    }

    @Override
    protected void execute() {
        this.panel.filterBox.focus();
    }
}
