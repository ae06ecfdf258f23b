/*
 * Brackets the blame tracker's split change as a controller update: the start raises the
 * controller's depth, and the end, unless widgets are disposed, shows the blame card when the
 * right side became visible, resumes the tracker, then calls endUpdate so any queued focus runs
 * last.
 */
package norterex;

class BlameSwitchListener implements SplitListener {
    final CardPanel mainPanel;
    final DualSashComposite blameControl;
    final BlameLayoutController controller;

    BlameSwitchListener(BlameLayoutController controller, CardPanel mainPanel, DualSashComposite blameControl) {
        this.controller = controller;
        this.mainPanel = mainPanel;
        this.blameControl = blameControl;
    }

    @Override
    public void onBeforeChange(SplitSide side) {
        this.controller.beginUpdate();
    }

    @Override
    public void onAfterChange(SplitSide side) {
        if (this.controller.isDisposing()) {
            return;
        }
        if (side == SplitSide.right) {
            this.mainPanel.showCard(this.blameControl);
        }
        this.controller.blameTracker.resume();
        this.controller.endUpdate();
    }
}
