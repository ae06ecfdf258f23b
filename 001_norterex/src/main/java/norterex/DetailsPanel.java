/*
 * A text view that shows a commit selection with three colorizers and restores its scroll
 * position. updateContent pushes the selection to the base view, the CommitPanelBuilder and all
 * three colorizers, then reinstalls the renderer provider. setSelection switches which colorizer
 * is active. The provider is a lambda that reads currentSelection at each call, so a switch needs
 * only the provider to be set again. computeAnchor and scrollTo convert between the editor's
 * scroll state and AnchorMarker values: the fixed top and bottom markers, matched by identity, or
 * a LineAnchor.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DetailsPanel extends GraphViewBase {

    /**
     * Marker for top-scrolled editor.
     */
    public static final AnchorMarker TOP_ANCHOR = new AnchorMarker();

    /**
     * Marker for bottom-scrolled editor.
     */
    private static final AnchorMarker BOTTOM_ANCHOR = new AnchorMarker();

    /**
     * Handed to setRendererProvider after every content or colorizer change.
     */
    private final RendererProvider anchorSupplier;

    final CommitColorizer commitTable;

    final AgeColorizer diffPanel;
    final AuthorColorizer statusBar;
    private final CommitPanelBuilder changeNotifier;
    /**
     * Starts as commitTable and is replaced only through setSelection.
     */
    private BaseColorizer currentSelection;

    public static DetailsPanel create(
        @NotNull Composite parent,
        @NotNull CommitTextFormatter formatter,
        @NotNull EditorFactory factory,
        @NotNull CommitPanelBuilder notifier,
        @Nullable MenuContributor menuContributor,
        @NotNull FilePatternModel filePatternModel,
        @NotNull TextDisplaySettings editorSettings,
        boolean withContextMenu
    )
    {
        // The factory supplies the color scheme shared by all three colorizers and the font
        // settings passed to the base view.
        final CompareColorScheme colorScheme = factory.createView(parent.getDisplay());
        final FontSettings fontController = factory.getController();
        final CommitColorizer table = new CommitColorizer(colorScheme);

        return new DetailsPanel(
            parent,
            table,
            formatter,
            colorScheme,
            withContextMenu,
            fontController,
            notifier,
            menuContributor,
            filePatternModel,
            editorSettings
        );
    }

    private DetailsPanel(
        @NotNull Composite parent,
        @NotNull CommitColorizer table,
        @NotNull CommitTextFormatter formatter,
        @NotNull CompareColorScheme colorScheme,
        boolean withContextMenu,
        @NotNull FontSettings fontController,
        @NotNull CommitPanelBuilder notifier,
        @Nullable MenuContributor menuContributor,
        @NotNull FilePatternModel filePatternModel,
        @NotNull TextDisplaySettings editorSettings
    ) {
        super(
            parent,
            table,
            formatter,
            colorScheme,
            true,
            withContextMenu,
            fontController,
            menuContributor,
            filePatternModel,
            editorSettings
        );

        changeNotifier = notifier;
        commitTable = table;
        diffPanel = new AgeColorizer(colorScheme, getSource());
        statusBar = new AuthorColorizer(colorScheme, getSource());
        currentSelection = commitTable;

        anchorSupplier = () -> {
            return currentSelection;
        };

        // The listener is given this panel, so notifier events can reach it after construction.
        changeNotifier.addListener(new SelectionListener(this));
    }

    @Override
    protected void disposeParts() {
        // All three colorizers are disposed, including the ones that are not current.
        commitTable.dispose();
        diffPanel.dispose();
        statusBar.dispose();
    }

    public void updateContent(@NotNull AnnotationSummary commitSelection, @NotNull String commitText) {
        // Order: the text and selection are shown first and the notifier is told. Each colorizer
        // then gets the commits and the dark flag. Finally the editor updates its colors and the
        // provider is reinstalled.
        showSelection(commitSelection, commitText);

        changeNotifier.selectCommits(commitSelection);

        final SpacedStyledText widget = getEditor().getTextWidget();
        // darker is true when the background is darker than the foreground, and every colorizer
        // gets the same flag.
        final boolean darker = WidgetUtils.isDarkerThan(widget.getBackground(), widget.getForeground());

        commitTable.setCommits(commitSelection, darker, this);
        diffPanel.setCommits(commitSelection, darker, this);
        statusBar.setCommits(commitSelection, darker, this);

        final LineTextEditor editor = getEditor();
        editor.updateColors();
        setRendererProvider(anchorSupplier);
    }

    public void showEntry(Commit entry) {
        commitTable.setSelected(entry);
    }

    public void applyFilter(CaretListener filter) {
        getEditor().addDecorator(filter);
    }

    /**
     * Computes the current anchor marker from the scroll position, the line in the
     * middle of the view and the caret line.
     *
     * @return the computed anchor marker
     */
    @NotNull
    public AnchorMarker computeAnchor() {
        final LineTextEditor editor = getEditor();

        // A top pixel of 0 gives TOP_ANCHOR, and one at or past the maximum scroll gives
        // BOTTOM_ANCHOR, so restoring keeps to the edges. Otherwise the line at half the client
        // height is used, for example at pixel 200 of a 400-pixel client, together with the caret
        // line.
        final int offset = editor.getTopPixel();
        if (offset == 0)
            return TOP_ANCHOR;
        if (offset >= editor.getMaxScrollPixel())
            return BOTTOM_ANCHOR;

        final Integer line = editor.getLineIndexAt(editor.getClientHeight() / 2);
        // If no line lies at the middle pixel, the method falls back to TOP_ANCHOR.
        if (line == null)
            return TOP_ANCHOR;

        final int caretLine = editor.getCaretLine();
        return new LineAnchor(line, caretLine);
    }

    /**
     * Restores the content position from the anchor.
     *
     * @param anchor the marker to restore position from
     */
    public void scrollTo(@NotNull AnchorMarker anchor) {
        final LineTextEditor editor = getEditor();
        // These are identity checks, so only the two shared instances match. Any other
        // non-LineAnchor marker is ignored and the position stays unchanged.
        if (anchor == TOP_ANCHOR) {
            editor.onScrollChanged(0);
            return;
        }
        if (anchor == BOTTOM_ANCHOR) {
            editor.onScrollChanged(Integer.MAX_VALUE);
            return;
        }
        if (anchor instanceof LineAnchor) {
            final LineAnchor lineMarker = (LineAnchor) anchor;
            editor.revealLine(lineMarker.getLine(), Integer.valueOf(lineMarker.getOffset()));
        }
    }

    void setSelection(BaseColorizer selection) {
        // The theme is set and currentSelection replaced before the provider is reinstalled, so
        // the provider's next call returns the new colorizer.
        getEditor().setTheme(selection);
        currentSelection = selection;
        setRendererProvider(anchorSupplier);
    }
}
