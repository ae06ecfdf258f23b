/*
 * Handles keys typed in a search field for the repository list panel. Showing it refreshes every
 * item in the tree view. While the path proposal popup is not shown, a key event whose detail is 4
 * either runs the panel's select action (MOD1 held) or is forwarded and then replayed. Other
 * events go to the base handler.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

class NavigationKeyHandler extends Task {
    final PathProposalProvider state;
    final RepoListPanel owner;

    NavigationKeyHandler(RepoListPanel owner, SearchField searchField, PathProposalProvider state) {
        super(Objects.requireNonNull(searchField));
        this.owner = owner;
        this.state = state;
    }

    @Override
    protected void onShow() {
        this.owner.repoTree.getTreeView().refreshAll();
    }

    @Override
    protected void handleKey(Event event) {
        // While the proposal popup is shown the handler does nothing, leaving those keys to the
        // popup.
        if (!this.state.isPopupShown()) {
            if (event.detail == 4) {
                // The test masks all modifiers, so MOD1 together with another modifier does not
                // count and falls through to forwarding.
                if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1) {
                    this.owner.runSelectAction();
                    return;
                }

                this.forwardEvent(event);
                // After forwarding, a synthetic pair of events (type 1, then type 2) with the same
                // key code and character is posted later through the display, reusing one Event
                // object for both posts.
                DisplayManager.asyncExec(() -> {
                    Event e = new Event();
                    e.type = 1;
                    e.keyCode = event.keyCode;
                    e.character = event.character;
                    event.display.post(e);
                    e.type = 2;
                    event.display.post(e);
                }, this.owner.panel);
            } else {
                super.handleKey(event);
            }

        }
    }
}
