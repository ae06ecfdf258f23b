package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text editor of a FileEditor window: no top control, and a line-number ruler as its canvas.
 */
class FileEditorTextView extends LineTextEditor {
    final FileEditor editor;

    FileEditorTextView(FileEditor editor, Composite parent, RowStyler styler, FontSettings fontSettings, CompareColorScheme scheme,
                       boolean horizontalScroll, boolean verticalScroll, boolean showHeader) {
        super(parent, styler, fontSettings, scheme, horizontalScroll, verticalScroll, showHeader);
        this.editor = editor;
    }

    @Override
    @Nullable
    protected Control createTopControl(@NotNull Composite parent) {
        return null;
    }

    @Override
    @NotNull
    protected ListCanvas createIndicator(@NotNull Composite parent) {
        // The ruler receives this editor so it can read the row count it draws.
        return new LineNumberRuler(parent, this);
    }
}
