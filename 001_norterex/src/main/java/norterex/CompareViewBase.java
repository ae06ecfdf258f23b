/*
 * The shared base for the compare views: it keeps the last diff inputs and drives a DiffPane with
 * one header side per pane. createControl must run before anything that touches the sides or the
 * viewer, because it creates them. Subclasses call updateFromModel with a file id, a diff, both
 * revisions and an optional line. It records these values, reloads the panes only when the shown
 * text differs, and resizes both headers. Caret snapshots from getLeftState and getRightState can
 * later be restored with setLeftState and setRightState.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompareViewBase {
    private static final Logger2 LOG = Log.getLogger("deepgit.compare");

    private final String title;
    private final ComparePreferences settings;
    private final CompareExecutorContext paneOptions;
    @NotNull
    private final GravatarCache context;
    private final DateFormatFactory contentSource;
    @NotNull
    private final Preferences helpOptions;
    @NotNull
    private final ChangeNotifier helpContext;
    @NotNull
    private final String helpKey;

    @NotNull
    private final DispatcherFactory statusFactory;
    private final CursorManager events;

    /**
     * leftFile, the two revisions, changeIndex and diffSelection are the last inputs to
     * updateFromModel, and each call compares against them to detect a change.
     */
    @Nullable
    private Sha1Digest leftFile;
    @Nullable
    private RepositoryRef leftRevision;
    @Nullable
    private RepositoryRef rightRevision;
    @Nullable
    private Integer changeIndex;
    private MessageDispatcher status = MessageDispatcher.defaultDispatcher;

    /**
     * Package-visible so that DiffPane can build their controls; both stay null until
     * createControl runs.
     */
    OldContentsSide oldContentsSide;
    NewContentsSide newContentsSide;
    private CompareModel viewer;
    @Nullable
    private RevisionDiffResult diffSelection;
    @Nullable
    private PaneLayoutData blameTracker;

    protected CompareViewBase(
            String title,
            @NotNull ComparePreferences settings,
            @NotNull CompareExecutorContext actions,
            @NotNull GravatarCache context,
            @NotNull DateFormatFactory loggerFactory,
            @NotNull Preferences helpOptions,
            @NotNull ChangeNotifier helpContext,
            @NotNull String helpKey,
            @NotNull DispatcherFactory statusFactory,
            @NotNull CursorManager events) {
        this.title = title;
        // Keeps the second element of the pair returned by wrapInEditor, not the settings passed
        // in.
        this.settings = (ComparePreferences) ComparePreferences.wrapInEditor(settings).getSecond();
        this.paneOptions = actions;
        this.context = context;
        this.contentSource = loggerFactory;
        this.helpOptions = helpOptions;
        this.helpContext = helpContext;
        this.helpKey = helpKey;
        this.statusFactory = statusFactory;
        this.events = events;
    }

    /**
     * Returns true only when the panes were reloaded with new text; CommitCompareView relies on
     * this to decide whether to restore saved carets.
     */
    protected final boolean updateFromModel(
            @Nullable Sha1Digest leftFile,
            @Nullable RevisionDiffResult diffSelection,
            @Nullable RepositoryRef leftRevision,
            @Nullable RepositoryRef rightRevision,
            @Nullable Integer changeIndex,
            @NotNull CommitKey position,
            boolean keepFocus) {
        // Any difference in the revisions, the file, the change index or the hunk blocks counts as
        // a change. Objects.equals treats two nulls as equal, so repeating a call with all nulls
        // returns false.
        boolean changed = !Objects.equals(leftRevision, this.leftRevision)
                || !Objects.equals(rightRevision, this.rightRevision)
                || !Objects.equals(leftFile, this.leftFile)
                || !Objects.equals(changeIndex, this.changeIndex)
                || !Objects.equals(diffSelection != null ? diffSelection.getBlocks() : null, this.diffSelection != null ? this.diffSelection.getBlocks() : null);
        if (!changed) {
            return false;
        }

        LOG.info("Updating " + title + " view from model");

        // && binds tighter than ||, so the text is reloaded when the right revision differs, when
        // both the left revision and the before-lines differ, or when the hunks differ in content.
        // A new changeIndex or leftFile alone does not reload.
        boolean contentChanged = !Objects.equals(rightRevision, this.rightRevision)
                || !Objects.equals(leftRevision, this.leftRevision)
                    && !Objects.equals(diffSelection != null ? diffSelection.getBeforeLines() : null, this.diffSelection != null ? this.diffSelection.getBeforeLines() : null)
                || !ChangeHunks.equalsContent(diffSelection != null ? diffSelection.getBlocks() : null, this.diffSelection != null ? this.diffSelection.getBlocks() : null, true);
        this.diffSelection = diffSelection;
        this.leftFile = leftFile;
        this.leftRevision = leftRevision;
        this.rightRevision = rightRevision;
        this.changeIndex = changeIndex;
        // The status is rebuilt on every changing call, even without a reload, so the headers read
        // the latest position's dispatcher.
        this.status = statusFactory.createDispatcher(position.getCommit());

        if (contentChanged) {
            List leftLines = diffSelection != null ? diffSelection.getBeforeLines() : null;
            List rightLines = diffSelection != null ? diffSelection.getAfterLines() : null;
            ChangeHunks hunks = diffSelection != null ? diffSelection.getBlocks() : null;
            List changes = new ArrayList<>();
            DiffBlockApplier details = null;
            if (hunks != null) {
                // Each hunk becomes one LineRange of its old and new bounds; for example, starts 3
                // and 3 with ends 5 and 7 give LineRange(3, 5, 3, 7).
                for (Chunk chunk : (List<Chunk>) hunks.getHunks()) {
                    changes.add(new LineRange(chunk.getStart1(), chunk.getEnd1(), chunk.getStart2(), chunk.getEnd2()));
                }

                details = hunks.getDetails();
            }

            this.viewer.setContent(leftLines, rightLines, false, TextSelectionMode.NONE, TextSelectionMode.NONE, changes, details, PendingCompareAction.DEFAULT, false, null, null, Language.None);

            // A given change index puts the left caret on that line. Otherwise the current change
            // is revealed, unless the caller keeps focus in order to restore carets itself.
            if (changeIndex != null) {
                this.viewer.getLeftPane().getLines().setCaretLine(changeIndex.intValue());
            } else if (!keepFocus) {
                this.viewer.revealCurrent();
            }

            this.viewer.refresh();
        }

        // Both headers are resized on every changing call, since the revisions or the status may
        // have changed without a reload.
        this.oldContentsSide.refreshHeight();
        this.newContentsSide.refreshHeight();

        return contentChanged;
    }

    public final Control createControl(Composite parent) {
        final InlineHelpPanel ps = InlineHelpViews.createPanel(
                parent,
                this.helpKey,
                "q.inlinehelp.compareView.visible",
                this.helpOptions,
                this.helpContext);
        LayoutOrientation orientation = () -> true;
        // The sides must exist before the DiffPane, whose constructor calls back into them to
        // create its left and right controls.
        this.oldContentsSide = new OldContentsSide(this, this.context, this.contentSource, new PanelLayoutGroup(orientation), this.events);
        this.newContentsSide = new NewContentsSide(this, this.context, this.contentSource, new PanelLayoutGroup(orientation), this.events);
        this.viewer = new DiffPane(this, ps.getWrapper(), true, true, false, false, true, false, this.paneOptions, () -> PostChangeBehavior.FOCUS_CHANGED_EDITOR, this.settings);
        this.viewer.installActions((ManagedPanel) null);
        // The pane gets no further font once its window is disposed.
        ps.getContainer().addDisposeListener(event -> this.paneOptions.unregister(this.viewer));
        GridBuilder pl = GridBuilder.of(ps.getWrapper());
        pl.getMarginHeight();
        pl.getMarginWidth();
        pl.add(this.viewer.getControl(), 0, 0);
        Sizes.setHint(ps.getContainer(), new Point(350, 100));
        return ps.getContainer();
    }

    /**
     * Returns a snapshot of the left pane's caret that can be restored with setLeftState;
     * CommitCompareView stores these snapshots per file.
     */
    public final LayoutCell getLeftState() {
        return this.viewer.getLeftPane().createCaretSnapshot();
    }

    protected final LayoutCell getRightState() {
        return this.viewer.getRightPane().createCaretSnapshot();
    }

    /**
     * Clears pending viewer work, restores the snapshot, then shows the left pane and refreshes;
     * setRightState does the same for the right pane.
     */
    public final void setLeftState(LayoutCell state) {
        this.viewer.clearPending();
        this.viewer.getLeftPane().restoreCaret(state, true);
        this.viewer.showLeft();
        this.viewer.refresh();
    }

    protected final void setRightState(LayoutCell state) {
        this.viewer.clearPending();
        this.viewer.getRightPane().restoreCaret(state, true);
        this.viewer.showRight();
        this.viewer.refresh();
    }

    public final void addFocusListener(@NotNull FocusListener listener) {
        this.viewer.getLeftPane().addFocusListener(listener);
        this.viewer.getRightPane().addFocusListener(listener);
    }

    public final boolean hasFocus() {
        return this.viewer.getLeftPane().hasFocusControl() || this.viewer.getRightPane().hasFocusControl();
    }

    /**
     * Any positive direction means the next change; zero or a negative value means the previous
     * one.
     */
    public final boolean goToChange(int direction) {
        return this.viewer.goToChange(direction > 0);
    }

    /**
     * Moves no caret; it only activates the viewer and shows the message popup toward the
     * direction, with a positive value meaning next.
     */
    public final void goToChangeWithMessage(int direction, String message) {
        this.viewer.setActive(true);
        this.viewer.showPopup(direction > 0, message);
    }

    /**
     * The file id last passed to updateFromModel; CompareSideBase checks it for both sides to
     * decide whether any header text is shown.
     */
    @Nullable
    final Sha1Digest getLeftFile() {
        return this.leftFile;
    }

    @Nullable
    final RepositoryRef getLeftRevision() {
        return this.leftRevision;
    }

    @Nullable
    final RepositoryRef getRightRevision() {
        return this.rightRevision;
    }

    public final boolean isViewerDisposed() {
        return this.viewer.isDisposed();
    }

    public final int getRightPosition() {
        return LineUtils.getCaretLine(this.viewer.getRightPane().getTextWidget());
    }

    public void revealCursor(boolean left) {
        WidgetUtils.setFocusLater(left ? this.viewer.getLeftPane().getTextWidget() : this.viewer.getRightPane().getTextWidget());
    }

    public MessageDispatcher getStatus() {
        return this.status;
    }

    public void refreshViewer() {
        this.viewer.refresh();
    }

    /**
     * Reapplies the settings to the viewer and compares its contents again.
     */
    public void reload() {
        this.viewer.reload();
    }

    public CompareStatusBar getViewerFooter() {
        return this.viewer.statusBar;
    }

    /**
     * The split between the viewer's old and new contents panes; created on first use, after
     * createControl.
     */
    public final PaneLayoutData getBlameTracker() {
        if (this.blameTracker == null) {
            this.blameTracker = new PaneLayoutData(this.viewer);
        }
        return this.blameTracker;
    }

    /**
     * Returns a fixed-size list with the left pane first and the right pane second.
     */
    public final List<LineTextEditor> getEditors() {
        return Arrays.asList(new LineTextEditor[]{this.viewer.getLeftPane(), this.viewer.getRightPane()});
    }

    public final TextPane getViewer() {
        return this.viewer;
    }

    public void onDeactivate() {
    }
}
