/*
 * Hosts the annotate window for one file: a content panel holding a document panel and a
 * line-history panel, both sharing one focus group. The constructor wires up the renderer, a task
 * queue whose listener toggles line selection while tasks run, the text settings, and a
 * preferences listener that refreshes the file view. preOpen builds and starts the
 * AnnotateController, onShellReady attaches it and onClosed detaches it. Selecting a line rebuilds
 * the history view through buildLineHistory, which follows that line backwards and forwards
 * through the tracker's revisions. The actions created here copy ids or details, or open a
 * revision or the file at a revision.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnnotateWindow extends DialogFrame implements CommitProvider {

    private static final Logger2 log = Log.getLogger("norterex.annotate");
    final TaskContext repo;
    final RevisionLineTracker lineDiffer;
    final CommitTextFormatter renderer;
    final BlameHost context;
    final String path;

    public AnnotateWindow(@NotNull TaskContext repo, RevisionLineTracker lineDiffer, String title, @NotNull BlameHost context, @NotNull String path) {
        super(context.getFrameManager(), "annotate");

        this.repo = repo;
        this.lineDiffer = lineDiffer;
        this.context = context;
        this.path = path;
        // The same date format is used by the renderer, the line-history summaries and
        // CopyDetailsAction.
        this.dateFormat = context.getDisplayContext().getDefaultFileName().getDateFormat();
        this.renderer = new AnnotateRevisionFormatter(this, this.dateFormat, true, repo.getRefName());
        // The dispatcher is bound to this window's shell scope; preOpen passes this queue twice,
        // as the controller's queue and as its task submitter.
        this.busyIndicator = new TaskQueue(context.getExecutor(), ProgressSink.NONE, TaskCancelFlag.NO_OP, new ComponentDispatcher(this, this.getShellScope()));
        // The queue is created before the listener is added, so the line selection follows its
        // start and finish from the first task on.
        this.busyIndicator.addListener(new AnnotateToggleListener(this));

        TextDisplaySettings editorSettings = TextDisplaySettings.copyOf(context.getSettingsHolder().getSettings().getTextSettings());

        this.editorSettings = editorSettings;
        this.lineSelection = new LineSelection();

        this.setTitle(title);

        // The null check and the disposed check let this listener fire harmlessly before the file
        // view exists or after its editor group is gone.
        this.settingsListener = settings -> {
            if (this.fileView != null) {
                EditorGroupView group = this.fileView.getEditorGroup();
                if (!group.isDisposed()) {
                    group.refresh();
                }
            }
        };
        // onClosed unregisters this listener; otherwise preference changes would keep reaching a
        // closed window.
        context.getChangeRegistry().register("settings.preferences.textcomponents", this.settingsListener);

        this.loader = new RevisionLoader(context.getTreeProvider());

        this.initialize();

        // Usage is recorded only after initialize returns, so a constructor that throws records
        // nothing.
        context.getUsageStats().recordInvocation("window.blame");
    }

    @Override
    protected void preOpen(Shell shell) {
        // The controller must exist and be started before the next line, because the file view's
        // selection source is created by the controller.
        this.annotateController = this.createAnnotateView(this.loader, this.lineSelection, this.fileView, this.historyView, this.editorSettings, this.context.getViewSettings(), this.contentPanel, this.busyIndicator, this.busyIndicator, this.getShellScope());
        this.annotateController.start();
        this.fileView.setSelection(this.annotateController.createSelectionSource(this.fileView));
    }

    @Override
    protected void onShellReady(@NotNull Shell shell) {
        // The controller is attached only once the shell is ready, not in preOpen.
        this.annotateController.attachTo(this);
    }

    @Override
    protected @Nullable Control createButtonBar(@NotNull Shell parent) {
        return null;
    }

    @Override
    protected void setUpShell(@NotNull Shell shell) {
        super.setUpShell(shell);
        // Both editor groups are registered here, and onClosed unregisters them again.
        this.contentPanel.show();
        this.context.getListenerRegistry().register(this.fileView.getEditorGroup());
        this.context.getListenerRegistry().register(this.historyView.getEditorGroup());
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        this.fileView.open();
    }

    @Override
    protected void onClosed() {
        // Teardown runs in roughly the reverse order of setup: panel, settings listener, editor
        // groups, controller, task queue, and finally the superclass.
        this.contentPanel.dispose();
        this.context.getChangeRegistry().unregister(this.settingsListener);
        this.context.getListenerRegistry().unregister(this.historyView.getEditorGroup());
        this.context.getListenerRegistry().unregister(this.fileView.getEditorGroup());
        this.annotateController.detach();
        this.busyIndicator.dispose();
        super.onClosed();
    }

    private AnnotateController createAnnotateView(@NotNull RevisionLoader loader, @NotNull LineSelection lineSelection, @NotNull DetailsPanel document, @Nullable BlameView blame,  @NotNull TextDisplaySettings editorSettings, @NotNull StringSetting viewOptions, @NotNull ContentPanel contentPanel, TaskQueue taskQueue, @NotNull TaskSubmitter taskSubmitter, @NotNull ShellScope shellScope) {
        // The blame view is parameter-annotated as nullable but must be present by now;
        // requireNotNull enforces this.
        return new AnnotateController(this, this.context, loader, lineSelection, document, Assertions.requireNotNull(blame), editorSettings, shellScope, viewOptions, contentPanel, taskSubmitter, new DelegatingEnvironmentProvider(this.context.getEnvironmentFactory(), false, shellScope));
    }

    @Override
    protected @NotNull Composite createContents(@NotNull Composite parent) {
        this.contentPanel = new ContentPanel(parent, this.context.getViewSettings());

        // Both panels share sharedSource as their focus group, and the document panel is added
        // before the line-history panel.
        this.contentPanel.addPanel(this.createDocumentItem(this.sharedSource));
        this.contentPanel.addPanel(this.createLineHistoryItem(this.sharedSource));

        Composite contents = this.contentPanel.getControl();

        return contents;
    }

    private FocusGroupPanel createDocumentItem(FocusGroup focusGroup) {
        return new DocumentPanel(this, "document", AnnotateIcons.documentIcon(), focusGroup);
    }

    @NotNull
    private FocusGroupPanel createLineHistoryItem(FocusGroup focusGroup) {
        return new LineHistoryPanel(this, "line-history", AnnotateIcons.lineHistoryIcon(), focusGroup);
    }

    /**
     * Builds the history of one line, ordered from newest to oldest, with marker rows at both
     * ends. A null row or a row without a line gives an empty summary. Example with revisions
     * [A,B,C,D] and the row in C: the line matches back into B but not A, and does not match into
     * D. The result is then [after-removed marker D, row, B line, marker "before added" A].
     */
    private static AnnotationSummary buildLineHistory(@Nullable GraphRow row, @NotNull RevisionLineTracker differ, @NotNull DateFormat dateFormat, @NotNull String path) {
        if (row == null) {
            return new AnnotationSummary(Collections.emptyList(), dateFormat);
        } else {
            List revisions = differ.getRevisions();
            GraphLine line = row.getLine();
            if (line == null) {
                return new AnnotationSummary(Collections.emptyList(), dateFormat);
            } else {
                int revisionIndex = revisions.indexOf(Assertions.requireNotNull((AnnotateRevision) differ.getRevisionOf(line)));

                // The row's revision must be in the tracker's revision list; lower indexes are
                // older revisions.
                Assertions.assertTrue(revisionIndex >= 0);

                List lines = new ArrayList<>();

                // Follow the line back through older revisions while it can be matched in both directions.
                GraphLine candidate = line;
                // The loop stops at index 0 or at a non-linear candidate. That check runs before
                // transforming, so the first non-linear line is still kept.
                for (int revisionBefore = revisionIndex - 1; revisionBefore >= 0 && candidate.isLinear(); revisionBefore--) {
                    GraphLine current = differ.transformNode(candidate, (AnnotateRevision) differ.getRevisionOf(candidate), (AnnotateRevision) revisions.get(revisionBefore), false);
                    // The round trip must return the identical node. A match that does not map
                    // back exactly ends the walk.
                    if (current == null || differ.transformNode(current, (AnnotateRevision) differ.getRevisionOf(current), (AnnotateRevision) differ.getRevisionOf(candidate), false) != candidate) {
                        break;
                    }

                    // If the node is unchanged between revisions, no row is added, so the list
                    // holds only distinct nodes.
                    if (current != candidate) {
                        candidate = current;
                        lines.add(candidate.toAnnotatedLine(path));
                    }
                }

                // The boundary uses the oldest matched node's merge revision when it has one,
                // otherwise its own revision. An index of zero or below means no older commit
                // exists, so "repository creation" is used.
                int oldIndex = revisions.indexOf(candidate.getMergeRevision() != null ? (AnnotateRevision) candidate.getMergeRevision() : (AnnotateRevision) candidate.getRevision());
                if (oldIndex > 0) {
                    lines.add(new GraphRow((AnnotateRevision) revisions.get(oldIndex - 1), null, "<commit before line was added (or modified in a way it couldn't be matched anymore)>", null));
                } else {
                    lines.add(new GraphRow(null, null, "<repository creation>", null));
                }

                // After this reverse the list runs oldest to newest up to the selected row. The
                // final reverse then turns the whole list into newest-first order.
                Collections.reverse(lines);
                lines.add(row);

                // Follow the line forward through newer revisions in the same way.
                GraphLine newest = line;
                for (int i = revisionIndex + 1; i < revisions.size(); ++i) {
                    GraphLine line2 = differ.transformNode(newest, (AnnotateRevision) differ.getRevisionOf(newest), (AnnotateRevision) revisions.get(i), false);
                    // Unlike the backward walk, linearity is tested on the new node, so a newer
                    // non-linear node ends the walk without being added.
                    if (line2 == null || differ.transformNode(line2, (AnnotateRevision) differ.getRevisionOf(line2), (AnnotateRevision) differ.getRevisionOf(newest), false) != newest || !line2.isLinear()) {
                        break;
                    }

                    if (line2 != newest) {
                        newest = line2;
                        lines.add(newest.toAnnotatedLine(path));
                    }
                }

                int removedIndex = revisions.indexOf((AnnotateRevision) newest.getLatestRevision());
                // The removal marker is added only when a newer revision exists after the line's
                // latest one; a line alive in the last revision gets no marker.
                if (removedIndex >= 0 && removedIndex < revisions.size() - 1) {
                    lines.add(new GraphRow((AnnotateRevision) revisions.get(removedIndex + 1), null, "<commit after line has been removed>", null));
                }

                Collections.reverse(lines);
                return new AnnotationSummary(lines, dateFormat);
            }
        }
    }

    Action createCopyIdAction(List selection) {
        return new CopyIdAction(this, "Copy ID", selection);
    }

    Action createCopyDetailsAction(List selection) {
        return new CopyDetailsAction(this, "Copy Details", selection);
    }

    @NotNull
    AnchorMarker transformLineRange(@NotNull AnchorMarker range, @NotNull AnnotateRevision revision, @NotNull AnnotateRevision unmodified) {
        if (range instanceof AnchorRange snippetType) {

            int startLine = snippetType.getStart();
            Integer startLine1 = this.lineDiffer.transformLine(startLine, revision, unmodified);
            if (startLine1 == null) {
                AnnotateWindow.log.warn("Could not transform line " + startLine + " from " + revision + " to " + unmodified);
                AnchorMarker anchorValue = DetailsPanel.TOP_ANCHOR;

                return anchorValue;
            } else {
                int endLine = snippetType.getEnd();
                Integer endLine1 = this.lineDiffer.transformLine(endLine, revision, unmodified);
                if (endLine1 == null) {
                    AnnotateWindow.log.warn("Could not transform line " + endLine + " from " + revision + " to " + unmodified);
                }

                int start = startLine1;
                int end = endLine1 != null ? endLine1 : start;
                return new AnchorRange(start, end);
            }
        } else {
            return range;
        }
    }

    /**
     * The returned listener selects every revision-table item whose id equals the given id, so
     * with several matches the last one stays selected. It does nothing when no table is set.
     */
    final CommitIdListener createRefreshListener() {
        return (id) -> {
            if (this.revisionTable != null) {
                // Iteration runs over a copy of the items, so changing the selection cannot
                // disturb the loop.
                Iterator iterator = new ArrayList(this.revisionTable.getItems()).iterator();

                while (iterator.hasNext()) {
                    AnnotateRevision commit = (AnnotateRevision) iterator.next();
                    if (commit.getId().equals(id)) {
                        this.revisionTable.setSelectedItem(commit);
                    }
                }

            }
        };
    }

    @Nullable
    Action createOpenDiffAction(@NotNull TaskContext repo, @NotNull GraphRow row, @NotNull LineSelection selection, @NotNull TaskQueue taskQueue) {
        // The merge revision is preferred and the row's own revision is the fallback. Rows with
        // neither, such as the marker rows built in buildLineHistory, get no action.
        AnnotateRevision revision = (AnnotateRevision) row.getMergeRevision();
        if (revision == null) {
            revision = (AnnotateRevision) row.getRevision();
        }

        if (revision == null) {
            return null;
        } else {
            String showCommitIcon = AnnotateIcons.revisionIcon();
            return new ShowRevisionAction(this, showCommitIcon, selection, revision, repo, taskQueue);
        }
    }

    @Nullable
    final Action createShowFileAction(@NotNull TaskContext repo, @NotNull GraphRow row) {
        // Unlike the diff action, only the row's own revision is used; the merge revision is
        // ignored.
        AnnotateRevision revision = (AnnotateRevision) row.getRevision();
        if (revision == null) {
            return null;
        } else {
            String showFileIcon = AnnotateIcons.fileIcon();
            return new ShowFileAtRevisionAction(this, showFileIcon, revision, repo);
        }
    }

    @Nullable
    public AnnotateRevision getRevision() {
        return (AnnotateRevision) this.fileView.getSelectedValue();
    }

    @Override
    public @Nullable Commit getCommit() {
        return this.getRevision();
    }

    final void rebuildMenus() {
        // Despite its name, this method rebuilds the line-history view for the selected row. A
        // null row yields an empty summary, and nothing happens without a history view.
        GraphRow row = this.fileView.getSelectedRow();
        if (this.historyView != null) {
            AnnotationSummary history = buildLineHistory(row, this.lineDiffer, this.dateFormat, this.path);
            this.historyView.showLine(history, row, this.repo.getCanonicalName());
        }

    }

    public TaskContext getRepository() {
        return this.repo;
    }

    public void selectLine(int line) {
        this.fileView.selectLine(line);
        // The history follows the line also when the caret already stood there (no ST.CaretMoved).
        this.rebuildMenus();
    }

    private final FocusGroup sharedSource = new FocusGroup();
    private final RevisionLoader loader;
    private final ChangedKeysListener settingsListener;
    final TextDisplaySettings editorSettings;
    final LineSelection lineSelection;
    final TaskQueue busyIndicator;
    final DateFormat dateFormat;
    private ContentPanel contentPanel;
    /**
     * Nullable; the refresh listener skips its work while this is unset.
     */
    @Nullable
    ChoiceField revisionTable;
    DetailsPanel fileView;
    BlameView historyView;
    AnnotateController annotateController;
    AnnotateRevision selectedRevision;
}
