/*
 * Previous/next change action that works on whichever of four views is active. The blame text and
 * origin views take part when they report modified, and the two compare views when they hold
 * focus. Every view gets this instance as a focus listener, so enablement is refreshed whenever
 * focus moves. execute checks the views in a fixed order and asks the first active one to move in
 * the given direction; if it cannot move, the view shows "No more changes." and the display beeps.
 */
package norterex;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class ChangeNavigation extends Action implements FocusListener {

    public static Action createPrevious(BlameTextView blameSource, BlameOriginView fileModel, OriginCompareView viewModel, CommitCompareView changeSet) {
        // Direction -1 moves to the previous change and 1 to the next, and is passed unchanged to
        // each view.
        return new ChangeNavigation(blameSource, fileModel, viewModel, changeSet, -1);
    }

    public static Action createNext(BlameTextView blameSource, BlameOriginView fileModel, OriginCompareView viewModel, CommitCompareView changeSet) {
        return new ChangeNavigation(blameSource, fileModel, viewModel, changeSet, 1);
    }

    private final BlameTextView blameSource;
    private final BlameOriginView fileModel;
    private final OriginCompareView viewModel;
    private final CommitCompareView changeSet;
    private final int direction;

    private ChangeNavigation(BlameTextView blameSource, BlameOriginView fileModel, OriginCompareView viewModel, CommitCompareView changeSet, int direction) {
        this.blameSource = blameSource;
        this.fileModel = fileModel;
        this.viewModel = viewModel;
        this.changeSet = changeSet;
        this.direction = direction;

        blameSource.addFocusListener(this);
        fileModel.addFocusListener(this);
        viewModel.addFocusListener(this);
        changeSet.addFocusListener(this);
        // Sets the initial enabled state before any focus event has arrived.
        refreshState();
    }

    @Override
    protected boolean isEnabled() {
        // Follows the same order as execute, so the action is enabled only when execute has a view
        // to work on.
        return blameSource.isModified() || fileModel.isModified() || viewModel.hasFocus() || changeSet.hasFocus();
    }

    @Override
    protected final void execute() {
        // Only the first active view in this order is used, even if several are active at once.
        if (blameSource.isModified()) {
            if (blameSource.moveToMatch(direction))
                return;
            blameSource.showHint(direction, "No more changes.");
        } else if (fileModel.isModified()) {
            if (fileModel.moveToMatch(direction))
                return;
            fileModel.showHint(direction, "No more changes.");
        } else if (viewModel.hasFocus()) {
            if (viewModel.goToChange(direction))
                return;
            viewModel.goToChangeWithMessage(direction, "No more changes.");
        } else if (changeSet.hasFocus()) {
            if (changeSet.goToChange(direction))
                return;
            changeSet.goToChangeWithMessage(direction, "No more changes.");
        }
        // Reached after a failed move and its hint, or when no view is active.
        DisplayManager.beep();
    }

    @Override
    public void focusGained(FocusEvent event) {
        refreshState();
    }

    @Override
    public void focusLost(FocusEvent event) {
        refreshState();
    }
}
