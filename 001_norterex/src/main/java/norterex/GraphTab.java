/*
 * Tab panel that builds the graph area of a GraphController and stores each widget in the
 * controller's package-private fields. createControl makes the filter bar controller and a
 * PanelSwitcher holding the filter strip, history warning, LFS and, when viewMode is null,
 * repository state items. It then initializes the presenter into the theme's border composite.
 * createOptionsControl lays out the filter bar control and an initially empty toolbar, and hooks a
 * colorer refresh to content changes.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Never closable. Builds the owner's widget fields. createOptionsControl reads filterController, which
 * createControl assigns, so createControl must run first.
 */
class GraphTab extends FocusGroupPanel {
    final GraphController owner;

    GraphTab(GraphController owner, String id, String title, FocusGroup group) {
        super(id, title, group);
        this.owner = owner;
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    @Override
    @NotNull
    protected Control createOptionsControl(@NotNull Composite composite) {
        if (composite == null) {
            failNull(0);
        }
        final Composite panel = WidgetFactory.createPanel(composite);
        // Needs owner.filterController, which becomes the presenter's refresh listener and wraps
        // the graph view's control.
        owner.graphSource.onUpdate();
        owner.graphPresenter.setRefreshListener(owner.filterController);
        owner.graphControl = owner.filterController.createControl(panel, owner.graphView.getControl());
        // Every content change refreshes both colorers, so Branch and Mergeable Coloring follow
        // the new graph.
        owner.graphView.addContentListener(() -> {
            owner.indexUpdater.refresh();
            owner.pathUpdater.refresh();
        });
        // The toolbar is created empty here. refreshLayout later builds its content from what
        // buildActions stored.
        owner.toolbar = PanelBuilder.ofComposite(panel);
        LayoutBuilder2 layout = LayoutBuilder2.centered(panel);
        layout.add(owner.graphControl);
        layout.add(owner.toolbar.getControl());
        // failNull(1) throws IllegalStateException for a null result.
        if (panel == null) {
            failNull(1);
        }
        return panel;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite) {
        if (composite == null) {
            failNull(2);
        }
        // Created first, because the options control and the filter strip's FilterActionsAdapter
        // both reach it through owner.
        owner.filterController = new FilterBarController(owner.graphSource, owner.graphSource.getRepository(), owner.graphView);
        // The switcher's callback refreshes the graph through FocusSafeGraphView, which skips the
        // refresh while the filter bar has focus.
        owner.panelHost = new PanelSwitcher(composite, () -> owner.graphView.refreshGraph());
        BorderedPanel theme = owner.panelHost.getTheme();
        // Each addItem result is cast back to the item's own type and stored for
        // GraphSelectionHandler.
        owner.highlightHandler = (FilterStatusStrip) owner.panelHost.addItem(new FilterStatusStrip(new FilterActionsAdapter(this), owner.graphSource, owner.graphView.getGraphView()));
        owner.commitDetailsHandler = (HistoryWarningPanel) owner.panelHost.addItem(new HistoryWarningPanel());
        owner.pathSetFilter = (LfsStatusPanel) owner.panelHost.addItem(new LfsStatusPanel());
        // The repository state banner exists only for the general log (viewMode null). Otherwise
        // the field stays null, and its users check for that.
        owner.extraFilterSection = owner.viewMode == null ? (RepositoryStateBanner) owner.panelHost.addItem(new RepositoryStateBanner()) : null;

        // Presenter content goes into the theme's border composite. The view then attaches to the
        // controller's rootListener before the switcher panel is created.
        owner.graphPresenter.initialize(theme.getBorderComposite());
        owner.graphView.attachTo(owner.rootListener);

        final Control control = owner.panelHost.createPanel(theme);
        if (control == null) {
            failNull(3);
        }
        return control;
    }

    @Override
    protected Set getControls() {
        // Only the graph view's control counts as a main control. The filter bar control is
        // reported as an extra control.
        return Collections.singleton(owner.graphView.getControl());
    }

    @Override
    protected Set getExtraControls() {
        // Needs filterController, so this is valid only after createControl.
        return CollectionUtils.newHashSet(owner.filterController.getControl());
    }

    /**
     * Always throws. Indices 1 and 3 are return checks and give IllegalStateException. Indices 0
     * and 2 are the composite parameter and are reported as "Argument 0" in an
     * IllegalArgumentException.
     */
    private static void failNull(int index) {
        String message;
        switch (index) {
            case 1:
            case 3:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        Object[] args;
        switch (index) {
            case 1:
            case 3:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
                break;
        }

        switch (index) {
            case 1:
            case 3:
                break;
            default:
                args[0] = "0";
                break;
        }

        String text = String.format(message, args);

        RuntimeException exception;
        switch (index) {
            case 1:
            case 3:
                exception = new IllegalStateException(text);
                break;
            default:
                exception = new IllegalArgumentException(text);
                break;
        }

        throw exception;
    }
}
