/*
 * Action whose execution forwards to a DoubleClickable callback and discards the boolean it
 * returns.
 */
package norterex;

class DoubleClickAction extends Action {
    final DoubleClickable action;

    DoubleClickAction(AbstractNodeTree owner, DoubleClickable action) {
        this.action = action;
    }

    @Override
    protected void execute() {
        this.action.doubleClick();
    }
}
