/*
 * Performs a toolbar long press when run, then ends the press if the pressed item handled it.
 */
package norterex;

class LongPressTask implements Runnable {
    final ToolbarMouseListener owner;

    LongPressTask(ToolbarMouseListener outer) {
        owner = outer;
    }

    @Override
    public void run() {
        // A cleared or replaced pendingTask makes this run do nothing, so a stale task never acts
        // on a newer press.
        if (owner.pendingTask == this && owner.toolbar.pressLocation != null && owner.toolbar.pressedItem != null) {
            owner.pendingTask = null;

            if (owner.toolbar.pressedItem.handleClick(owner.toolbar.pressLocation.x, owner.toolbar.pressLocation.y, true)) {
                owner.toolbar.pressLocation = null;
                owner.toolbar.pressedItem = null;

                owner.toolbar.redraw();
                owner.toolbar.setCapture(false);
            }
        }
    }
}
