/*
 * Draws and sorts the rows of one changes table, where the ResetScope passed in decides whether
 * the rows belong to the Index table or the working-tree table. The mode picks the primary path,
 * the sort comparator, which linked rename target is shown and whether a decoration appears. The
 * badge width and the status details are computed per row from the entry's lock outcome, link and
 * the owning panel's options.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangesRenderer extends CommitTableRenderer<RevisionFileEntry> {

    /**
     * Fixed per table and checked by almost every method, so one renderer class serves both tables
     * with different output.
     */
    final ResetScope mode;
    /**
     * Only used in drawRow, where its options field supplies the formatting for the status
     * details.
     */
    final WorkTreeFilesPanel panel;

    ChangesRenderer( WorkTreeFilesPanel panel, FileListSettings settings, ControlState table, ResetScope _mode) {
        super( settings, table);
        this.panel = panel;
        mode = _mode;
    }

    protected FsPath getPrimary( @NotNull RevisionFileEntry entry ) {
        // The index table uses getLabelText; the working tree uses getTreeRef.
        FsPath path = mode == ResetScope.index ? entry.getLabelText() : entry.getTreeRef();
        return path;
    }

    @Nullable
    public PaintableImage getGraphic( @NotNull RevisionFileEntry entry ) {
        return FilePathColumn.rowIcon( entry, mode);
    }

    /**
     * Returns 0 when the lock outcome is none, so no badge space is taken; otherwise it draws an
     * LFS badge and returns whatever drawBadge returns. A lock state whose severity is not none
     * gets the warning background colour.
     */
    protected int measureWidth( @NotNull RevisionFileEntry entry, int x, int y, int width, int height, GC gc, Display display ) {
        FailureHandling mode = entry.getLockOutcome().getState();
        if( mode == FailureHandling.none ) {
            return 0;
        }
        else {
            String str = LfsColumn.describeLfs( entry, true);
            Color background_ = ThemeUtils.getColor( mode.severity != ReportSeverity.none ? "lfsInfo.back.warn" : "lfsInfo.back", display );
            Color foreground_ = ThemeUtils.getColor( "lfsInfo.fore", display );
            return BranchNode.drawBadge( str, background_, foreground_, false, new Rectangle( x, y, width, height ), gc, display );
        }
    }

    protected int compareKeys( @NotNull RevisionFileEntry first, @NotNull RevisionFileEntry second, boolean ascending ) {
        // Index rows sort by index status and working-tree rows by working-tree changes, so each
        // table keeps its own order.
        return mode == ResetScope.index ? IndexStateColumn.compareStatus( first, second, ascending) : WorkingTreeComparator.compareChanges( first, second, ascending);
    }

    @Nullable
    protected RenameInfo getSecondary( @NotNull RevisionFileEntry entry ) {
        Target change = entry.getLink();
        // The Index table drops local links and the working-tree table drops non-local ones, so a
        // given link's rename target shows in at most one of the two tables; a row without a link
        // shows none.
        if( change == null || (mode == ResetScope.index && change.isLocal()) || (mode == ResetScope.wt && !(change.isLocal())) ) {
            return null;
        }
        else {
            RenameInfo out = change.getTarget();
            return out;
        }
    }

    @Nullable
    protected Pair getDecoration( @NotNull RevisionFileEntry entry ) {
        // Only working-tree rows get a decoration, and only when their source kind is not none;
        // the pair holds the label path and that kind.
        if( mode == ResetScope.index ) {
            return null;
        }
        else {
            FsPath path = entry.getLabelText();
            PathChangeKind kind = entry.getSource();
            return kind != PathChangeKind.none ? new Pair( path, kind ) : null;
        }
    }

    public void drawRow( @NotNull RevisionFileEntry entry, int column, @NotNull StyledTextSink measure) {
        super.drawRow( entry, column, measure );
        // The base text is drawn first, then the details follow one indent level deeper.
        measure.setIndentLevel( 1 );
        FileStatusColumn.appendStatusDetails( entry.getMode(), entry.getKind(), entry.getLockOutcome(), entry.getLink(), measure, panel.options );
    }
}
