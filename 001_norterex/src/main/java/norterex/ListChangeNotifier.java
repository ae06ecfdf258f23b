/*
 * Notifies the owning ObservableList's constructor-supplied listener first and then each listener
 * added through addListener, when the LockCounter base runs its release action. notifyListener
 * reports any exception a listener throws, so one failure does not stop the remaining
 * notifications.
 */
package norterex;

import java.util.Collection;

class ListChangeNotifier extends LockCounter {

    // region Fields
    final ObservableList owner;
    // endregion

    // region Constructors
    ListChangeNotifier(ObservableList owner) {
        this.owner = owner;
    }
    // endregion

    // region LockCounter implementation
    @Override
    protected void runReleaseAction() {
        owner.notifyListener(owner.listener);

        // The cast relies on items holding only the ContentListeners added through addListener.
        for (ContentListener listener : (Collection<ContentListener>) owner.items) {
            owner.notifyListener(listener);
        }
    }
    // endregion
}
