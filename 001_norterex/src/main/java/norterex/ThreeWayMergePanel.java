package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The five controls of a three-way merge view, in layout order: left pane, left connector, merge
 * pane, right connector and right pane. Creating them fills the merger's pane and connector
 * fields; each pane takes its top control from the merger.
 */
final class ThreeWayMergePanel extends AbstractThreeWayPanel
{
    private final HighlightContext merger;
    private final boolean readOnly;
    private final ConflictColors paneColors;
    private final ConflictColors connectorColors;
    private final FontSettings settings;

    ThreeWayMergePanel(@NotNull HighlightContext merger, boolean readOnly, @NotNull ConflictColors paneColors,
                       @NotNull ConflictColors connectorColors, @NotNull FontSettings settings)
    {
        super(true, paneColors);
        this.merger = merger;
        this.readOnly = readOnly;
        this.paneColors = paneColors;
        this.connectorColors = connectorColors;
        this.settings = settings;
    }

    @Override
    protected Control createLeftControl(Composite container)
    {
        BlockNavigator navigator = new BlockNavigator();
        merger.leftPane = new MergeEditorPane("left", container, new ConflictRowColorizer(false, navigator, paneColors), settings, navigator, paneColors) {
            @Override
            protected Control createTopControl(@NotNull Composite parent)
            {
                return merger.createLeftControl(parent);
            }
        };
        return merger.leftPane.getComposite();
    }

    @Override
    protected Control createRightControl(Composite container)
    {
        merger.leftTextField = createConnector(container);
        return merger.leftTextField;
    }

    @Override
    protected Control createThirdControl(Composite container)
    {
        BlockNavigator navigator = new BlockNavigator();
        merger.mergePane = new MergeEditorPane("merge", container, new ConflictRowColorizer(false, navigator, paneColors), settings, navigator, paneColors) {
            @Override
            protected Control createTopControl(@NotNull Composite parent)
            {
                return merger.createMergeControl(parent);
            }
        };
        return merger.mergePane.getComposite();
    }

    @Override
    protected Control createFourthControl(Composite container)
    {
        merger.rightTextField = createConnector(container);
        return merger.rightTextField;
    }

    @Override
    protected Control createFifthControl(Composite container)
    {
        BlockNavigator navigator = new BlockNavigator();
        merger.rightPane = new MergeEditorPane("right", container, new ConflictRowColorizer(true, navigator, paneColors), settings, navigator, paneColors) {
            @Override
            protected Control createTopControl(@NotNull Composite parent)
            {
                return merger.createRightControl(parent);
            }
        };
        return merger.rightPane.getComposite();
    }

    /**
     * The merge pane below the two sides starts without indent.
     */
    @Override
    protected int getDefaultWeight()
    {
        return 0;
    }

    /**
     * A new layout is announced to the merger's state listeners.
     */
    @Override
    protected void onModeChanged()
    {
        for (MergerLayoutListener listener : (Iterable<MergerLayoutListener>) merger.stateListeners) {
            listener.onMergerChanged();
        }
    }

    private ConnectorPanel createConnector(Composite container)
    {
        ConnectorPanel connector = new ConnectorPanel(connectorColors, container);
        // A read-only merge offers no buttons for taking changes over.
        connector.setDrawButtons(!readOnly);
        return connector;
    }
}
