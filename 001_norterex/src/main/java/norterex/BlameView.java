package norterex;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BlameView extends GraphViewBase
{
    private final BlameViewHelper helper;

    /**
     * Loading and clear requests are ignored for this view.
     */
    @Override
    public void setLoading( boolean flag )
    {
        // ignore
    }

    @Override
    protected void clearData()
    {
        // ignore
    }

    /**
     * Builds the color provider and table helper from the editor factory before calling the
     * constructor, because the table has to exist when the super constructor runs.
     */
    public static BlameView create( @NotNull Composite parent, @NotNull CommitTextFormatter textFormatter,
            @NotNull EditorFactory editorCreator, @NotNull DateFormat dateFormat,
            @NotNull MenuContributor popupMenuProcessor, @NotNull FilePatternModel patternProvider,
            @NotNull TextDisplaySettings editorSettings )
    {
        Display display = parent.getDisplay();
        CompareColorScheme colorProvider = editorCreator.createView( display );
        FontSettings panelsData = editorCreator.getController();

        BlameViewHelper table = new BlameViewHelper( colorProvider, display );
        return new BlameView( parent, textFormatter, colorProvider, panelsData, popupMenuProcessor, patternProvider,
            editorSettings, table );
    }

    private BlameView( @NotNull Composite parent, @NotNull CommitTextFormatter textFormatter,
            @NotNull CompareColorScheme colorProvider, @NotNull FontSettings panelsData,
            @NotNull MenuContributor popupMenuProcessor, @NotNull FilePatternModel patternProvider,
            @NotNull TextDisplaySettings editorCreator, BlameViewHelper table )
    {
        super( parent, table, textFormatter, colorProvider, false, false, panelsData, popupMenuProcessor,
            patternProvider, editorCreator );

        this.helper = table;
    }

    /**
     * Shows the selection and selects the given row.
     *
     * @param selection the selection to show
     * @param row the table row to select, or null
     * @param filePath the file path
     */
    public void showLine( @NotNull AnnotationSummary selection, @Nullable GraphRow row, @NotNull String filePath )
    {
        // The row must belong to the selection, or be null for no row selection.
        Assertions.assertTrue( row == null || selection.getLines().contains( row ) );

        // The selection is shown before the row is selected so the row exists in the table; focus
        // stays in the document, whose caret line this shows.
        showSelection( selection, filePath );
        helper.selectRow( row );
    }

}
