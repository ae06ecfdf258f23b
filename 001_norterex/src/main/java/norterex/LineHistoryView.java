/*
 * Shows blame line history in an editor panel with an owner table beside the text. setModel pushes
 * the model's line texts and per-line details into the editor and the table, refreshes the margin
 * and fires a change. It skips the update when the line selection and stats version match the ones
 * last applied.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class LineHistoryView
extends EditorPanelBase {
    private static final Logger2 log = Log.getLogger("deepgit.blame");
    final ColorPalette blameModel;
    private AbstractRowTable lineTable;
    /**
     * lastSource and lastRevision record the last applied model, so repeated setModel calls with
     * unchanged data return early.
     */
    private CommitKey lastSource;
    private long lastRevision;

    public static LineHistoryView create(Composite parent, ColorPalette model, CompareColorScheme scheme) {
        return new LineHistoryView(parent, model, scheme);
    }

    private LineHistoryView(Composite parent, ColorPalette model, CompareColorScheme scheme) {
        super(parent.getDisplay());
        // blameModel is assigned after initView, so code reached from initView sees it as null.
        this.initView(parent, new RefTableModel(this, parent, model), scheme);
        this.blameModel = model;
    }

    @Override
    @NotNull
    protected ListCanvas createPanel(@NotNull Composite parent, @NotNull LineTextEditor editor) {
        this.lineTable = new OwnerPanel(this, parent, editor);
        return this.lineTable;
    }

    protected boolean isAcceptable(@NotNull TreeItemState info) {
        return info.getSelection() != null || info.isSelectable();
    }

    @Override
    public void onReady() {
    }

    /**
     * Needs lineTable, which createPanel assigns.
     */
    public void setContent(HyperlinkListener browser) {
        this.lineTable.addHyperlinkListener(browser);
    }

    public void setModel(BlameModel model) {
        BlameData history = model.getBlameStats();
        if (Objects.equals(model.getLineSelection(), this.lastSource) && history != null && history.getVersion() == this.lastRevision) {
            return;
        }
        log.info("Updating line history from model");
        LineTextEditor view = this.getView();
        List lines = model.getLineTexts();
        List revisions = model.getLineDetails();
        // If any part is missing, the editor is emptied and made read-only. The cached fields are
        // left unchanged, so the next call updates again.
        if (lines == null || revisions == null || history == null) {
            this.setEditable(false);
            this.setContent(new ArrayList(), new ArrayList());
            return;
        }
        this.setEditable(true);
        this.setContent(lines, revisions);
        this.lineTable.setData(revisions, history);
        view.refreshMargin();
        this.fireChanged();
        this.lastSource = model.getLineSelection();
        this.lastRevision = history.getVersion();
    }

    @Override
    protected boolean isAcceptable(@NotNull Object object) {
        return this.isAcceptable((TreeItemState) object);
    }
}
