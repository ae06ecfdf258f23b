package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives the annotate window: shows the revision chosen in the revision chooser in the document,
 * keeps the document's position when another revision is chosen, shows the history of the document
 * line at the caret, and opens the revision of a line-history row on a double-click.
 */
final class AnnotateController {
    private final AnnotateWindow window;
    private final LineSelection lineSelection;
    private final DetailsPanel document;
    private final BlameView blame;
    private final TextDisplaySettings editorSettings;
    private final Listener documentListener = event -> this.showLineHistory();
    private final Listener historyListener = event -> this.openHistoryRow();
    @Nullable
    private AnnotateRevision shownRevision;
    @Nullable
    private CommitIdListener revisionSelector;

    /**
     * The window's context, revision loader, shell scope, layout setting, content panel, task
     * submitter and environments stay with the window, which builds its actions from them.
     */
    AnnotateController(@NotNull AnnotateWindow window, @NotNull BlameHost context, @NotNull RevisionLoader loader, @NotNull LineSelection lineSelection, @NotNull DetailsPanel document, @NotNull BlameView blame, @NotNull TextDisplaySettings editorSettings, @NotNull ShellScope shellScope, @NotNull StringSetting layout, @NotNull ContentPanel contentPanel, @NotNull TaskSubmitter taskSubmitter, @NotNull DelegatingEnvironmentProvider environments) {
        this.window = window;
        this.lineSelection = lineSelection;
        this.document = document;
        this.blame = blame;
        this.editorSettings = editorSettings;
    }

    /**
     * Applies the window's text settings to both views, fills the revision chooser newest first
     * and shows the newest revision.
     */
    public void start() {
        this.editorSettings.saveTo(this.document.getEditorGroup());
        this.editorSettings.saveTo(this.blame.getEditorGroup());

        // The blame builder lists its revisions oldest first.
        final List revisions = new ArrayList(this.window.lineDiffer.getRevisions());
        Collections.reverse(revisions);
        if (revisions.isEmpty()) {
            return;
        }

        final ChoiceField chooser = this.window.revisionTable;
        if (chooser != null) {
            chooser.setItems(revisions);
            chooser.setSelectedItem(revisions.getFirst());
            chooser.addListener(new ChoiceFieldListener() {
                @Override
                public void onChoiceChanged(Object source) {
                    showRevision((AnnotateRevision) chooser.getSelectedItem(), true);
                }
            });
        }
        showRevision((AnnotateRevision) revisions.getFirst(), false);
    }

    /**
     * The line selection the document feeds with the rows under its selection.
     */
    @NotNull
    public LineSelection createSelectionSource(@NotNull DetailsPanel panel) {
        Assertions.assertTrue(panel == this.document);
        return this.lineSelection;
    }

    /**
     * Once the shell is ready: moving the caret to a document line shows its history, and a
     * double-click on a line-history row shows that row's revision.
     */
    public void attachTo(@NotNull AnnotateWindow owner) {
        this.revisionSelector = owner.createRefreshListener();
        this.document.getEditor().getTextWidget().addListener(ST.CaretMoved, this.documentListener);
        this.blame.getEditor().getTextWidget().addListener(SWT.MouseDoubleClick, this.historyListener);
    }

    /**
     * Undoes attachTo; the views may already be disposed.
     */
    public void detach() {
        if (!this.document.getEditor().isDisposed()) {
            this.document.getEditor().getTextWidget().removeListener(ST.CaretMoved, this.documentListener);
        }
        if (!this.blame.getEditor().isDisposed()) {
            this.blame.getEditor().getTextWidget().removeListener(SWT.MouseDoubleClick, this.historyListener);
        }
        this.revisionSelector = null;
    }

    /**
     * Shows the revision in the document. When the position is kept, the line in the middle of the
     * view and the caret line are carried over to the new revision where they can be matched.
     */
    private void showRevision(@NotNull AnnotateRevision revision, boolean keepPosition) {
        AnchorMarker anchor = DetailsPanel.TOP_ANCHOR;
        if (keepPosition && this.shownRevision != null) {
            anchor = transformAnchor(this.document.computeAnchor(), this.shownRevision, revision);
        }

        this.document.setLoading(true);
        try {
            final AnnotationSummary selection = this.window.lineDiffer.summarize(revision, this.window.dateFormat, this.window.path);
            this.document.updateContent(selection, revision.getFilePath().getName());
        } finally {
            this.document.setLoading(false);
        }
        this.document.scrollTo(anchor);
        this.shownRevision = revision;
        this.window.selectedRevision = revision;
    }

    @NotNull
    private AnchorMarker transformAnchor(@NotNull AnchorMarker anchor, @NotNull AnnotateRevision from, @NotNull AnnotateRevision to) {
        if (!(anchor instanceof LineAnchor lineAnchor)) {
            return anchor;
        }
        // The middle line and the caret line travel together as one range.
        final AnchorMarker range = this.window.transformLineRange(new AnchorRange(lineAnchor.getLine(), lineAnchor.getOffset()), from, to);
        if (range instanceof AnchorRange transformed) {
            return new LineAnchor(transformed.getStart(), transformed.getEnd());
        }
        return range;
    }

    /**
     * Shows the history of the document line at the caret in the line history.
     */
    private void showLineHistory() {
        this.window.rebuildMenus();
    }

    /**
     * Selects the row's revision in the chooser, shows it and selects the row's line in it.
     */
    private void openHistoryRow() {
        final GraphRow row = this.blame.getSelectedRow();
        final AnnotateRevision revision = row != null ? (AnnotateRevision) row.getRevision() : null;
        if (revision == null || row.getLine() == null) {
            return;
        }
        final RevisionLines lines = this.window.lineDiffer.getRevisionLines(revision);
        if (lines == null) {
            return;
        }
        if (this.revisionSelector != null) {
            this.revisionSelector.commitSelected(revision.getId());
        }
        showRevision(revision, false);
        final int line = lines.indexOfLine(row.getLine());
        if (line >= 0) {
            this.document.selectLine(line);
        }
    }
}
