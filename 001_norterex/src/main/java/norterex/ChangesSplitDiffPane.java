package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Side by side view of a DiffPanel: a viewer for each side with the connector between them. The
 * panel keeps the three parts as its leftView, connectorView and rightView.
 */
final class ChangesSplitDiffPane extends SplitDiffPane {
    private final DiffPanel panel;
    private final DiffColorScheme colorScheme;
    private final FontSettings fontSettings;

    ChangesSplitDiffPane(@NotNull DiffPanel panel, boolean singleView, @NotNull CompareColorScheme colors,
                         @NotNull Supplier<DiffView> comparisonSupplier, @NotNull DiffColorScheme colorScheme,
                         @NotNull FontSettings fontSettings) {
        super(singleView, colors, comparisonSupplier);
        this.panel = panel;
        this.colorScheme = colorScheme;
        this.fontSettings = fontSettings;
    }

    @Override
    protected CacheKey createPanes(Composite parent) {
        this.panel.leftView = DiffViewer.create(this.colorScheme, this.fontSettings, parent, ComparisonSide.LEFT);
        this.panel.connectorView = new ConnectorPanel(this.colorScheme, parent);
        // Without editing there are no buttons for taking changes over.
        this.panel.connectorView.setDrawButtons(this.panel.isEditingEnabled());
        this.panel.rightView = DiffViewer.create(this.colorScheme, this.fontSettings, parent, ComparisonSide.RIGHT);
        return new CacheKey(this.panel.leftView, this.panel.connectorView, this.panel.rightView);
    }
}
