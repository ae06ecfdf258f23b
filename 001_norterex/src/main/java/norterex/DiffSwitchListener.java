/*
 * Handles the blame-to-diff slide: at its start it pauses the blame tracker and opens an update in
 * the controller; at its end it resumes the tracker, reloads the history view, shows the diff card
 * and closes the update.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class DiffSwitchListener implements SlideListener {
    final CommitCompareView historyModel;
    final CardPanel mainPanel;
    final Control diffControl;
    final BlameLayoutController controller;

    DiffSwitchListener(BlameLayoutController controller, CommitCompareView historyModel, CardPanel mainPanel, Control diffControl) {
        this.controller = controller;
        this.historyModel = historyModel;
        this.mainPanel = mainPanel;
        this.diffControl = diffControl;
    }

    @Override
    public void onSlideStart(Side side) {
        this.controller.blameTracker.pause();
        this.controller.beginUpdate();
    }

    @Override
    public void onSlideEnd(Side side) {
        // When the widgets are disposed everything is skipped, endUpdate included.
        if (this.controller.isDisposing()) {
            return;
        }
        this.controller.blameTracker.resume();
        this.historyModel.reload();
        this.mainPanel.showCard(this.diffControl);
        this.controller.endUpdate();
    }
}
