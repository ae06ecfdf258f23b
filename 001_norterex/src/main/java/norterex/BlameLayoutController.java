/*
 * Chooses which panes of the blame window are visible for the current view kind and keeps a
 * floating popup aligned with the layout. updateLayout reads the view kind and line-history flag
 * from the model, switches cards in the side and main card panels with a transition direction and
 * offset, toggles split sides, hands caret state between the views it leaves and enters, and
 * queues a focus action. Splits, slides and card transitions report through beginUpdate and
 * endUpdate, which nest via a depth counter, and the queued action runs once that counter is back
 * at zero. Resize, move, scroll and caret events all go to requestRefresh.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

class BlameLayoutController implements SplitListener, TransitionListener {
    private final BlameModel model;
    private final NavigationPane panelState;
    private final BlameTextView blameView;
    private final LineHistoryView commitPanel;
    private final BlameOriginView splitter;
    private final CommitCompareView historyModel;
    private final OriginCompareView originsModel;
    private final OriginCandidatesView wrapToggleState;
    private final DualSashComposite logView;
    private final SplitController modeLayoutA;
    private final DualSashComposite blameControl;
    private final SplitController blameLayoutB;
    private final DualSashComposite detailView;
    /**
     * Package-visible because BlameSwitchListener and DiffSwitchListener pause and resume it
     * directly around their transitions.
     */
    final PaneLayoutData blameTracker;
    private final CompositeGroup scrollRestorer;
    private final SlideAnimation swipeDetector;
    private final SplitController detailLayout;
    private final CardPanel sideContainer;
    private final CardOffset sideOffset;
    private final Control logControl;
    private final Control blameSideControl;
    private final CardPanel mainPanel;
    private final CardOffset mainOffset;
    private final Control diffControl;
    private final Control originsControl;
    private final InlineHelpPanel detailHost;
    private final BlameMatchPopup refreshScheduler;
    /**
     * Number of transitions in progress: beginUpdate raises it and endUpdate lowers it, and while
     * it is above zero the popup stays hidden and the queued focus action waits.
     */
    private int updateDepth;
    /**
     * Layout applied by the last updateLayout call; lastMode starts as null, so the first call
     * never takes the early return.
     */
    private BlameViewKind lastMode;
    private boolean lastGrouped;
    @Nullable
    private Runnable pendingAction;

    public BlameLayoutController(BlameModel model2,
                                 NavigationPane panelState,
                                 BlameTextView blameView,
                                 LineHistoryView commitPanel,
                                 BlameOriginView splitter,
                                 CommitCompareView historyModel,
                                 OriginCompareView originsModel,
                                 OriginCandidatesView wrapToggleState,
                                 DualSashComposite logView,
                                 DualSashComposite blameControl,
                                 DualSashComposite detailView,
                                 CardPanel sideContainer,
                                 Control logControl,
                                 Control blameSideControl,
                                 CardPanel mainPanel,
                                 Control diffControl,
                                 Control originsControl,
                                 InlineHelpPanel detailHost,
                                 BlameMatchPopup refreshScheduler,
                                 CompositeGroup scrollRestorer) {
        this.model = model2;
        this.panelState = panelState;
        this.blameView = blameView;
        this.commitPanel = commitPanel;
        this.splitter = splitter;
        this.historyModel = historyModel;
        this.originsModel = originsModel;
        this.wrapToggleState = wrapToggleState;
        this.logView = logView;
        this.blameControl = blameControl;
        this.detailView = detailView;
        this.sideContainer = sideContainer;
        this.logControl = logControl;
        this.blameSideControl = blameSideControl;
        this.mainPanel = mainPanel;
        this.diffControl = diffControl;
        this.originsControl = originsControl;
        this.detailHost = detailHost;
        this.refreshScheduler = refreshScheduler;
        // Each SplitController drives one DualSashComposite, and updateLayout sets their visible
        // sides per view kind.
        this.modeLayoutA = SplitController.create(logView);
        this.blameLayoutB = SplitController.create(blameControl);
        this.blameTracker = historyModel.getBlameTracker();
        this.scrollRestorer = scrollRestorer;
        // Slide used only for the direct blame-to-diff switch; DiffSwitchListener shows the diff
        // card when it ends.
        this.swipeDetector = new SlideAnimation(blameControl, diffControl, 0.5, Side.right);
        this.detailLayout = SplitController.create(detailView);
        this.sideOffset = new CardOffset();
        this.mainOffset = new CardOffset();
        // Only the main panel's card transition reports to this controller, so side-panel slides
        // never hold back the focus action.
        CardTransitions.install(sideContainer, this.sideOffset);
        CardTransitions.install(mainPanel, this.mainOffset).addListener(this);
        this.blameLayoutB.addListener(this);
        this.blameTracker.addListener(new BlameSwitchListener(this, this.mainPanel, this.blameControl));
        this.swipeDetector.addListener(new DiffSwitchListener(this, this.historyModel, this.mainPanel, this.diffControl));
        this.detailLayout.addListener(this);
        // Moving, resizing, scrolling or moving the caret in the blame view, and moving or
        // resizing the shell, all re-evaluate the popup.
        blameView.getComposite().addControlListener(new LayoutRefreshListener(this));
        blameView.addScrollListener(scrolled -> this.requestRefresh());
        blameView.addCaretListener((oldOffset, newOffset, length) -> this.requestRefresh());
        blameView.getComposite().getShell().addControlListener(new ShellMoveListener(this));
    }

    @Override
    public void beginUpdate() {
        // Hides the popup first; the following requestRefresh sees a positive depth and keeps it
        // hidden until the last endUpdate.
        this.updateDepth++;
        this.refreshScheduler.setPopupVisible(false);
        this.requestRefresh();
    }

    @Override
    public void endUpdate() {
        // Once the widgets are disposed the depth is left as is and no queued action runs.
        if (this.isDisposing()) {
            return;
        }
        Assertions.assertTrue(this.updateDepth > 0);
        this.updateDepth--;
        this.requestRefresh();
        // Only the outermost endUpdate runs the queued action, so nested transitions such as a
        // card slide during a split change finish before focus moves.
        if (this.updateDepth == 0 && this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    /**
     * Split changes from blameLayoutB and detailLayout bracket themselves as one update.
     */
    @Override
    public void onBeforeChange(SplitSide side) {
        this.beginUpdate();
    }

    @Override
    public void onAfterChange(SplitSide side) {
        this.endUpdate();
    }

    /**
     * Callers may invoke this freely: an unchanged view kind and line-history pair returns at
     * once.
     */
    public void updateLayout() {
        BlameViewKind kind = this.model.getViewKind();
        boolean detailVisible = this.model.isLineHistoryVisible();
        if (this.lastMode == kind && this.lastGrouped == detailVisible) {
            return;
        }
        // animate only decides how the queued action brings the new view forward: focus or reveal
        // when true, add the view's widget to scrollRestorer when false. It is cleared when the
        // panel is collapsed, and when moving from blameOrigin to origins or from origins into a
        // blame kind while the files tab is visible.
        boolean animate = !this.panelState.isCollapsed();
        if (this.lastMode == BlameViewKind.blameOrigin && kind == BlameViewKind.origins) {
            animate &= !this.wrapToggleState.isFilesTabVisible();
        } else if (this.lastMode == BlameViewKind.origins && this.isBlameMode(kind)) {
            animate &= !this.wrapToggleState.isFilesTabVisible();
        }
        boolean wrapped = false;
        boolean hostVisible = false;
        boolean sideFlag = false;
        Control control = null;
        Control target;
        // Each branch picks the side card (null keeps only the left of logView), the main card,
        // whether the side card shares the split, whether the detail host shows and whether the
        // files tab shows. Example: origins puts blameSideControl alone on the right,
        // originsControl in the main panel, and shows the host and the files tab.
        if (kind == BlameViewKind.blame) {
            control = null;
            target = this.blameControl;
            sideFlag = true;
            hostVisible = false;
            wrapped = false;
        } else if (kind == BlameViewKind.blameOrigin) {
            control = this.blameSideControl;
            target = this.blameControl;
            sideFlag = true;
            hostVisible = true;
            wrapped = false;
        } else if (kind == BlameViewKind.origins) {
            control = this.blameSideControl;
            target = this.originsControl;
            sideFlag = false;
            hostVisible = true;
            wrapped = true;
        } else if (kind == BlameViewKind.log) {
            control = this.logControl;
            target = this.diffControl;
            sideFlag = true;
            hostVisible = false;
            wrapped = false;
        } else if (kind == BlameViewKind.diff) {
            control = null;
            target = this.diffControl;
            sideFlag = true;
            hostVisible = false;
            wrapped = false;
        } else {
            throw new BugException(String.valueOf(kind));
        }
        if (control == null) {
            this.modeLayoutA.setVisibleSide(SplitSide.left);
        } else {
            // A hidden side container gets its card without slide offset; otherwise the card
            // slides in direction 1 when the log card is current and -1 from any other card.
            if (!this.sideContainer.getVisible()) {
                this.sideOffset.setOffset(0, 0);
                this.sideContainer.showCard(control);
            } else {
                this.sideOffset.setOffset(this.sideContainer.getCurrentCard() == this.logControl ? 1 : -1, 0);
                this.sideContainer.showCard(control);
            }
            this.modeLayoutA.setVisibleSide(sideFlag ? SplitSide.both : SplitSide.right);
        }
        this.wrapToggleState.setFilesTabVisible(wrapped);
        // The two direct blame/diff switches bypass the card panel: diff to blame turns the blame
        // tracker to its right side and BlameSwitchListener then shows the blame card, while blame
        // to diff starts the slide.
        if (this.lastMode == BlameViewKind.diff && kind == BlameViewKind.blame) {
            this.blameTracker.setVisibleSide(SplitSide.right);
        } else if (this.lastMode == BlameViewKind.blame && kind == BlameViewKind.diff) {
            this.swipeDetector.start();
        } else if (target != this.mainPanel.getCurrentCard()) {
            // && binds tighter than ||, so the direction is 1 when leaving log or diff, or when
            // going from a blame kind to origins, and -1 otherwise; blameOrigin to log gives -1.
            int direction = this.lastMode == BlameViewKind.log || this.lastMode == BlameViewKind.diff || this.isBlameMode(this.lastMode) && kind == BlameViewKind.origins ? 1 : -1;
            int offset = 0;
            // Plain blame to diff and diff to blame were handled above, so the last two branches
            // only apply to blameOrigin to diff and diff to blameOrigin.
            if (this.lastMode == BlameViewKind.blameOrigin && kind == BlameViewKind.origins) {
                offset = this.detailHost.getContainer().getSize().x;
            } else if (this.lastMode == BlameViewKind.origins && kind == BlameViewKind.blameOrigin) {
                offset = this.originsControl.getSize().x / 2;
            } else if (this.isBlameMode(this.lastMode) && kind == BlameViewKind.diff) {
                offset = this.diffControl.getSize().x / 2;
            } else if (this.lastMode == BlameViewKind.diff && this.isBlameMode(kind)) {
                offset = this.diffControl.getSize().x / 2;
            }
            this.mainOffset.setOffset(direction, offset);
            this.mainPanel.showCard(target);
        }
        boolean reveal = false;
        // Compares against the host's actual visibility rather than lastMode; reveal is set only
        // when the host is about to appear.
        if (hostVisible != this.detailHost.getContainer().getVisible()) {
            this.blameLayoutB.setVisibleSide(hostVisible ? SplitSide.both : SplitSide.left);
            reveal = hostVisible;
        }
        // Carries caret state across views: leaving a blame kind for log or diff hands the blame
        // view's spec to historyModel, and returning restores the saved right state, with the flag
        // true only when coming from diff. blameOrigin and origins exchange the splitter's layout
        // cell through originsModel's left state.
        if (kind == BlameViewKind.log || kind == BlameViewKind.diff) {
            if (this.isBlameMode(this.lastMode)) {
                this.historyModel.onEditorChanged(this.blameView.getSpec(), this.model);
            }
        } else if (this.isBlameMode(kind) && (this.lastMode == BlameViewKind.log || this.lastMode == BlameViewKind.diff)) {
            this.blameView.restoreCaret(this.historyModel.getSavedRightState(this.model), this.lastMode == BlameViewKind.diff);
        } else if (kind == BlameViewKind.origins && this.lastMode == BlameViewKind.blameOrigin) {
            LayoutCell state = this.splitter.getSpec();
            this.originsModel.setLeftState(state);
        } else if (kind == BlameViewKind.blameOrigin && this.lastMode == BlameViewKind.origins) {
            LayoutCell state = this.originsModel.getLeftState();
            this.splitter.restoreCaret(state, true);
        }
        // Line history is likewise checked against the second control's real visibility;
        // requireNotNull asserts the detail split has that control.
        if (detailVisible != Assertions.requireNotNull(this.detailView.getSecondControl()).getVisible()) {
            this.detailLayout.setVisibleSide(detailVisible ? SplitSide.both : SplitSide.left);
        }
        // Placed after the split changes above, and only when the host has just been shown, so the
        // splitter scrolls to the selection in its new pane.
        if (reveal) {
            this.splitter.scrollToSelection(this.model, this.blameView);
        }
        this.logView.requestLayout();
        this.blameControl.requestLayout();
        this.detailView.requestLayout();
        // Copy for the lambda, since animate is reassigned by &= above and so cannot be captured.
        final boolean finalAnimate = animate;
        // focuses the new view once all running transitions have ended
        this.pendingAction = () -> {
            Assertions.assertTrue(!this.isDisposing());
            // Animated switches move focus or reveal the cursor; otherwise the blame view's widget
            // or the second editor of the origins or history compare view goes to scrollRestorer.
            if (kind == BlameViewKind.blame) {
                if (finalAnimate) {
                    this.blameView.focusView();
                } else {
                    this.scrollRestorer.addItem(this.blameView.getView());
                }
            } else if (kind == BlameViewKind.blameOrigin) {
                if (finalAnimate) {
                    this.blameView.focusView();
                } else {
                    this.scrollRestorer.addItem(this.blameView.getView());
                }
            } else if (kind == BlameViewKind.origins) {
                if (finalAnimate) {
                    this.originsModel.revealCursor(true);
                } else {
                    this.scrollRestorer.addItem(this.originsModel.getEditors().get(1));
                }
            } else if (kind == BlameViewKind.log) {
                if (finalAnimate) {
                    this.historyModel.revealCursor(false);
                } else {
                    this.scrollRestorer.addItem(this.historyModel.getEditors().get(1));
                }
            } else if (kind == BlameViewKind.diff) {
                if (finalAnimate) {
                    this.historyModel.revealCursor(false);
                } else {
                    this.scrollRestorer.addItem(this.historyModel.getEditors().get(1));
                }
            } else {
                throw new BugException(String.valueOf(kind));
            }
        };
        // Recorded before the action runs, so a later call compares against this layout even while
        // the action is still deferred.
        this.lastMode = kind;
        this.lastGrouped = detailVisible;
        // With no transition running the action runs now; otherwise the last endUpdate runs it.
        // The field is cleared before running so it is free again.
        if (this.updateDepth == 0) {
            Runnable action = this.pendingAction;
            this.pendingAction = null;
            action.run();
        }
    }

    /**
     * The popup follows the layout only when active and no update is in progress; in every other
     * case, including when inactive, it is hidden.
     */
    public void requestRefresh() {
        if (this.refreshScheduler.isPopupActive() && this.updateDepth <= 0) {
            this.refreshScheduler.updatePosition();
        } else {
            this.refreshScheduler.setPopupVisible(false);
        }
    }

    /**
     * True once the main panel, the diff control or the history viewer is gone; listeners and
     * endUpdate use it to ignore callbacks that arrive after disposal.
     */
    final boolean isDisposing() {
        return this.mainPanel.isDisposed() || this.diffControl.isDisposed() || this.historyModel.isViewerDisposed();
    }

    /**
     * blame and blameOrigin both show the blame text view, so the transitions treat them alike.
     */
    private boolean isBlameMode(BlameViewKind mode) {
        return mode == BlameViewKind.blame || mode == BlameViewKind.blameOrigin;
    }
}
