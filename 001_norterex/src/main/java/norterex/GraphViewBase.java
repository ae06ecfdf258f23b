package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of the rows of a commit selection: each row's text, and in the ruler on its left
 * the row's revision, author and age. The rows are colored by the row styler that the renderer
 * provider hands out; the provider is asked again whenever the view repaints its colors.
 */
public abstract class GraphViewBase {
    private final CommitTextFormatter formatter;
    private final boolean showLineNumbers;
    private final LineTextEditor editor;
    private final EditorGroupView editorGroup;
    @NotNull
    private AnnotationSummary selection = new AnnotationSummary(Collections.emptyList(), DateFormat.getDateInstance());
    @Nullable
    private RendererProvider rendererProvider;
    @Nullable
    private LineSelection lineSelection;
    private boolean disposed;

    protected GraphViewBase(
        @NotNull Composite parent,
        @NotNull RowStyler rowStyler,
        @NotNull CommitTextFormatter formatter,
        @NotNull CompareColorScheme colorScheme,
        boolean showLineNumbers,
        boolean withContextMenu,
        @NotNull FontSettings fontSettings,
        @Nullable MenuContributor menuContributor,
        @NotNull FilePatternModel filePatternModel,
        @NotNull TextDisplaySettings editorSettings
    ) {
        this.formatter = formatter;
        this.showLineNumbers = showLineNumbers;
        this.editor = new RowsView(parent, rowStyler, fontSettings, colorScheme);
        this.editor.setEditable(false);
        ((LineNumberRuler) this.editor.getIndicator()).setLabels(new RowLabels(this));
        this.editorGroup = new EditorGroupView(this.editor, filePatternModel, editorSettings);

        // The menu is filled for the rows under the selection at the time it opens.
        if (withContextMenu && menuContributor != null) {
            this.editor.addMenuItemProvider((line, offset, menu) -> menuContributor.fillMenu(menu, getSelectedRows()));
        }
        this.editor.addDecorator((line, column, offset) -> updateLineSelection());
        this.editor.getTextWidget().addListener(SWT.Selection, event -> updateLineSelection());
        this.editor.getTextWidget().addListener(SWT.Dispose, event -> dispose());
    }

    /**
     * Shows that the rows are being computed: the view is disabled until loading ends.
     */
    public void setLoading(boolean flag) {
        this.editor.setViewEnabled(!flag);
    }

    /**
     * Removes all rows; the view keeps one empty line.
     */
    protected void clearData() {
        this.selection = new AnnotationSummary(Collections.emptyList(), DateFormat.getDateInstance());
        this.editor.setContent(Collections.singletonList(""), false, Collections.singletonList(null), null, Language.None);
        refreshColors();
    }

    /**
     * Releases what subclasses hold besides the view; runs once, when the view is disposed.
     */
    protected void disposeParts() {
        // Subclasses without own parts have nothing to release.
    }

    /**
     * Shows the selection's rows. The file name picks the syntax highlighting; an empty selection
     * clears the view.
     */
    public void showSelection(@NotNull AnnotationSummary selection, @NotNull String fileName) {
        List rows = selection.getLines();
        if (rows.isEmpty()) {
            clearData();
            return;
        }

        this.selection = selection;
        List texts = new ArrayList(rows.size());
        for (Object row : rows) {
            String text = ((GraphRow) row).getText();
            texts.add(text != null ? text : "");
        }
        this.editor.setContent(texts, false, rows, null, Language.None);
        this.editorGroup.setName(fileName);
        this.editor.getIndicator().redraw();
        refreshColors();
    }

    /**
     * The provider is asked for the row styler now and on every later color refresh.
     */
    public void setRendererProvider(@NotNull RendererProvider provider) {
        this.rendererProvider = provider;
        refreshColors();
    }

    /**
     * From now on the line selection follows the rows under the view's selection.
     */
    public void setSelection(@NotNull LineSelection selection) {
        this.lineSelection = selection;
        updateLineSelection();
    }

    @NotNull
    public LineTextEditor getEditor() {
        return this.editor;
    }

    /**
     * The view the colorizers paint; they exist only once the view does.
     */
    @NotNull
    protected final LineTextEditor getSource() {
        return this.editor;
    }

    @NotNull
    public EditorGroupView getEditorGroup() {
        return this.editorGroup;
    }

    @NotNull
    public Composite getComposite() {
        return this.editor.getComposite();
    }

    /**
     * Brings the view up: the caret line is revealed and the view takes the focus.
     */
    public void open() {
        if (this.editor.isDisposed()) {
            return;
        }
        this.editor.revealLine(this.editor.getCaretLine(), null);
        this.editor.focus();
    }

    /**
     * The row at the caret, or null when the caret line has no row.
     */
    @Nullable
    public GraphRow getSelectedRow() {
        return (GraphRow) this.editor.getRow(this.editor.getCaretLine());
    }

    /**
     * The revision of the row at the caret.
     */
    @Nullable
    public Commit getSelectedValue() {
        GraphRow row = getSelectedRow();
        return row != null ? row.getRevision() : null;
    }

    /**
     * The rows covered by the text selection, or the caret row when nothing is selected.
     */
    @NotNull
    public List getSelectedRows() {
        Point range = this.editor.getTextWidget().getSelection();
        int first = this.editor.getTextWidget().getLineAtOffset(range.x);
        int last = this.editor.getTextWidget().getLineAtOffset(range.y > range.x ? range.y - 1 : range.y);
        List rows = new ArrayList();
        for (int line = first; line <= last; line++) {
            Object row = this.editor.getRow(line);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Moves the caret to the zero-based line and reveals it; lines past the end select the last
     * one.
     */
    public void selectLine(int line) {
        int count = this.editor.getRowCount();
        if (count == 0) {
            return;
        }
        int index = Math.max(0, Math.min(line, count - 1));
        this.editor.setCaretAtLine(index);
        this.editor.revealLine(index, null);
    }

    private void refreshColors() {
        if (this.rendererProvider != null) {
            this.editor.setTheme(this.rendererProvider.getRowStyler());
        }
        this.editor.updateColors();
    }

    private void updateLineSelection() {
        // A task that reads the line selection keeps it unchanged until it has finished.
        if (this.lineSelection != null && !this.lineSelection.isActive()) {
            this.lineSelection.setSelectedLines(getSelectedRows());
        }
    }

    private void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        disposeParts();
    }

    /**
     * Ruler labels of the rows: the revision's short header, author and age, then the one-based
     * line number when the view shows line numbers.
     */
    private static final class RowLabels implements LineLabelProvider {
        private final GraphViewBase owner;

        RowLabels(@NotNull GraphViewBase owner) {
            this.owner = owner;
        }

        @Override
        @NotNull
        public String getLabel(int line) {
            GraphRow row = (GraphRow) this.owner.editor.getRow(line);
            StringBuilder label = new StringBuilder();
            Commit revision = row != null ? row.getRevision() : null;
            if (revision != null) {
                label.append(this.owner.formatter.getTooltip(revision));
                String author = this.owner.selection.getShortAuthor(revision.getHash());
                if (author != null) {
                    label.append(' ').append(author);
                }
                String age = this.owner.selection.getShortDate(revision.getDate());
                if (age != null) {
                    label.append(' ').append(age);
                }
                if (row.getMergeRevision() != null) {
                    label.append(" M");
                }
            }
            if (this.owner.showLineNumbers) {
                if (label.length() > 0) {
                    label.append(' ');
                }
                label.append(line + 1);
            }
            return label.toString();
        }

        /**
         * The longest label of all rows, so the ruler fits every one of them.
         */
        @Override
        @NotNull
        public String getWidthSample(int rowCount) {
            String widest = "";
            for (int line = 0; line < rowCount; line++) {
                String label = getLabel(line);
                if (label.length() > widest.length()) {
                    widest = label;
                }
            }
            return widest;
        }

        @Override
        @Nullable
        public Color getLineBackground(int line, @NotNull CompareColorScheme colorScheme) {
            return null;
        }

        @Override
        @Nullable
        public Color adjustLineBackground(int line, @Nullable Color currentLineColor, @NotNull CompareColorScheme colorScheme) {
            return currentLineColor;
        }

        @Override
        public boolean isLineSelectable(int line) {
            return true;
        }
    }

    /**
     * The text view: no control above the text, and the row ruler on the left.
     */
    private static final class RowsView extends LineTextEditor {
        RowsView(@NotNull Composite parent, @NotNull RowStyler rowStyler, @NotNull FontSettings fontSettings, @NotNull CompareColorScheme colorScheme) {
            super(parent, rowStyler, fontSettings, colorScheme, true, true, false);
        }

        @Override
        @Nullable
        protected Control createTopControl(@NotNull Composite parent) {
            return null;
        }

        @Override
        @NotNull
        protected ListCanvas createIndicator(@NotNull Composite parent) {
            return new LineNumberRuler(parent, this);
        }
    }
}
