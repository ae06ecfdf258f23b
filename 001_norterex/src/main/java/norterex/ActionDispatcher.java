/*
 * Forwards a node pair's range selection to the owning controller's toolbar binder, casting the
 * first element to a commit holder and passing null for the last three arguments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionDispatcher implements SelectionHandler {
    final RepoPanelController owner;

    ActionDispatcher(RepoPanelController owner) {
        this.owner = owner;
    }

    @Override
    public void selectRange(@NotNull NodePair pair) {
        this.owner.toolbarBinder.applySelection((CommitHolder) pair.getFirst(), pair.getSecond(), null, null, null);
    }
}
