/*
 * Shows the read-only "before" contents of the revision a blame line came from, next to a remote
 * blame view. updateFromModel pulls the origin contents and line entries from a BlameModel. When
 * the VersionedEntries instance changes, it reloads the content; when only that instance's version
 * number changes, it re-lays out and repaints. onReady repaints the highlights, which appear only
 * while the header panel's show-changes toggle is on, and scrolling follows the remote view
 * through row pairs taken from the selected BlameLineOrigin.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlameOriginView extends EditorPanelBase {
    private static final Logger2 LOG = Log.getLogger("deepgit.blame");
    private final LaneColorProvider linesProvider;
    private final MatchTreeView headerPanel;
    /**
     * Version of the origin that was last rendered. When the same VersionedEntries object reports
     * this version again, updateFromModel skips all work; it is reset to 0 when there is no
     * origin.
     */
    private long lastDataVersion;
    private CheckoutParams selectedRevision;
    /**
     * Compared by reference in updateFromModel, so a new instance forces a full content reload
     * even if its entries are equal.
     */
    private VersionedEntries origin;

    public BlameOriginView(Composite sidebar, ColorPalette dataProvider, CompareColorScheme blameColors) {
        super(sidebar.getDisplay());
        this.headerPanel = new MatchTreeView(sidebar, dataProvider);
        this.linesProvider = new LaneColorProvider(dataProvider);
        this.initView(sidebar, this.headerPanel, blameColors);
        LineTextEditor view = this.getView();
        view.setEditable(false);
        StripeBar stripeBar = Assertions.requireNotNull(view.getSideControl());
        // Clicking a change stripe reveals that item and gives the editor focus.
        stripeBar.addChangeStripeListener(item -> {
            view.revealItem(item, true);
            view.focus();
        });
    }

    @Override
    @NotNull
    protected ListCanvas createPanel(@NotNull Composite parent, @NotNull LineTextEditor c) {
        return new LineNumberRuler(parent, c);
    }

    @Override
    protected boolean isAcceptable(@NotNull Object item) {
        // The cast assumes every offered item is a MergeState.
        return MergeState.hasAnyChange((MergeState) item);
    }

    @Override
    public void onReady() {
        LineTextEditor view = this.getView();
        view.updateColors();
        // Passing null clears the highlights when there is no origin or show-changes is off, so
        // toggling through setFiltered hides them without reloading content.
        view.setHighlights(this.origin != null && this.headerPanel.getShowChanges() ? this.origin.getEntries() : null, this.linesProvider);
        this.fireChanged();
    }

    public void setFiltered(boolean b) {
        // The toggle lives in the header panel, which onReady reads, so it is stored before
        // repainting.
        this.headerPanel.setShowChanges(b);
        this.onReady();
    }

    public final void setFollowCursor(boolean b) {
        this.getView().setExpanded(b);
    }

    public void updateFromModel(final BlameModel model, final BlameTextView remoteView) {
        if (this.isDisposed()) {
            return;
        }
        RevisionDiffResult diff = model.getOriginContents();
        List entries = diff != null ? diff.getBeforeLines() : null;
        VersionedEntries newOrigin = model.getOriginLines();
        List newEntries = newOrigin != null ? newOrigin.getEntries() : null;
        BlameLineOrigin changeSource = newOrigin != null ? newOrigin.getSelection() : null;
        CheckoutParams selectedChange = newOrigin != null ? newOrigin.getOwner().getKey() : null;
        // This is a reference comparison, so a different VersionedEntries means another commit is
        // being viewed.
        if (newOrigin != this.origin) {
            LOG.info("Updating origin view from model (view commit changed)");
            this.origin = newOrigin;
            this.selectedRevision = selectedChange;
            LineTextEditor view = this.getView();
            // Both the before lines and the origin entries are required. If either is missing, the
            // view is disabled and emptied so lines from the previous origin are not left on
            // screen.
            if (entries != null && newEntries != null) {
                view.setViewEnabled(true);
                this.setContent(entries, newEntries);
            } else {
                view.setViewEnabled(false);
                this.setContent(new ArrayList<>(), new ArrayList<>());
            }
            this.onReady();
        } else {
            // The same origin with an unchanged version, or no origin at all, is a no-op.
            // Returning here also skips the scroll and the version update below.
            if (newOrigin == null || this.lastDataVersion == newOrigin.getVersion()) {
                return;
            }
            LOG.info("Updating origin view from model (datas changed)");
            this.getView().layoutChildren(false);
            this.onReady();
        }

        // Auto-scroll happens only when the model's before and after revisions match by
        // Objects.equals, so two null revisions also count as a match.
        if (changeSource != null && Objects.equals(model.getOriginBeforeRevision(), model.getOriginAfterRevision())) {
            this.scrollToCell(remoteView, changeSource);
        }

        // Recorded after rendering, so the next call with this version returns early.
        this.lastDataVersion = newOrigin != null ? newOrigin.getVersion() : 0L;
    }

    public void scrollToSelection(BlameModel model, BlameTextView remoteView) {
        VersionedEntries entries = model.getOriginLines();
        BlameLineOrigin selection = entries != null ? entries.getSelection() : null;
        if (selection != null) {
            this.scrollToCell(remoteView, selection);
        }
    }

    private void scrollToCell(BlameTextView remoteView, BlameLineOrigin selection) {
        int targetRow = selection.getCurrent().getPosition();
        int originRow = selection.getBefore().getPosition();
        // Each row must lie inside its own view. For example, with a remote view of 10 items,
        // targetRow 10 is rejected and nothing scrolls.
        if (targetRow >= 0 && targetRow < remoteView.getItemCount() && originRow >= 0 && originRow < this.getItemCount()) {
            this.syncScrollWith(originRow, remoteView.getView(), targetRow);
        }
    }
}
