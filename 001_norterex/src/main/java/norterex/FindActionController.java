/*
 * Builds and drives the body of the find dialog: a search box above a bordered ActionListTable.
 * Each text change stores the text in the provider and reruns its search, and the results come
 * back through ActionSearchCallback into the table. Choosing a row asks the provider for a
 * Runnable, which is stored once in the dialog's holder before the dialog closes with code 2.
 * createControl must run before setProvider, because setProvider uses the search box and the
 * table.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public class FindActionController {
    private final ObjectHolder store;
    private final BaseDialog dialog;
    private TextField searchBox;
    AbstractTable table;
    ActionProvider provider;

    public FindActionController(@NotNull final ObjectHolder store, @NotNull final BaseDialog dialog) {
        this.store = store;
        this.dialog = dialog;
    }

    public Control createControl(final Composite composite) {
        final Composite panel = WidgetFactory.createPanel(composite);
        this.searchBox = TextField.of((String) null, panel);
        this.searchBox.applyDefaults();
        final BorderedPanel withBorder = BorderedPanel.withBorder(panel);
        (this.table = new ActionListTable(this, withBorder.getBorderComposite(), 524288)).setAlwaysRefresh(true);
        this.table.setDoubleClickHandler((DoubleClickListener) (o, i, n) -> this.activate(o));

        // One listener routes search-box events by type: 1 goes to handleKey, 31 to handleMouse
        // and 12 to reload.
        final Listener listener = event -> {
            if (event.type == 1) {
                this.handleKey(event);
            } else if (event.type == 31) {
                this.handleMouse(event);
            } else if (event.type == 12) {
                this.reload();
            }
        };
        this.searchBox.getControl().addListener(12, listener);
        this.searchBox.getControl().addListener(1, listener);
        this.searchBox.getControl().addListener(31, listener);
        this.searchBox.addChangeListener(nc -> {
            this.provider.setStoredValue(this.searchBox.getText());
            this.refresh();
        });
        // The grid has fixed inset columns around one growing column. Its rows are the top inset,
        // the search box at preferred height, a gap, the growing table and the bottom inset.
        final Margins scaledDialogInsets = DialogMetrics.getDefaults().getScaledDialogInsets(panel);
        final GridBuilder grid = GridBuilder.of(panel);
        grid.addFixedColumn(scaledDialogInsets.left);
        final int column = grid.addGrowingColumn();
        grid.addFixedColumn(scaledDialogInsets.right);
        grid.addFixedRow(scaledDialogInsets.top);
        grid.place(this.searchBox.getLayoutControl(), grid.addPreferredRow(), column);
        grid.addGapRow();
        grid.place(withBorder.getContentComposite(), grid.addGrowingRow(), column);
        grid.addFixedRow(scaledDialogInsets.bottom);
        return panel;
    }

    public void reload() {
        this.provider.load();
    }

    public void setProvider(final ActionProvider provider) {
        if (provider == this.provider) {
            return;
        }
        // Only the first provider fills the search box with its stored text. The provider is set
        // before setText, so any change listener that setText fires already finds it.
        final boolean b = this.provider == null;
        this.provider = provider;
        if (b) {
            this.searchBox.setText(provider.getStoredValue());
            if (Platform2.isLinux()) {
                this.searchBox.selectAll();
            }
        }
        // The table is emptied before the new search, so rows from the previous provider do not
        // stay on screen.
        this.table.setSelection(Collections.<Object>emptyList(), false, null);
        this.refresh();
    }

    private void handleKey(final Event event) {
        this.provider.onEvent(event, this.table.getAnchor());
        // If the event type is 0 after the provider hook ran, a refresh goes through
        // DisplayManager.syncExec; otherwise only four key codes are passed to the table.
        if (event.type == 0) {
            DisplayManager.syncExec((Runnable) this::refresh, this.table);
        } else if (event.keyCode == 16777221 || event.keyCode == 16777217 || event.keyCode == 16777218 || event.keyCode == 16777222) {
            this.table.onKeyPressed(event);
        }
    }

    private void refresh() {
        final String text = this.searchBox.getTextNotNull();
        // Each call binds a new callback to the provider current at that moment, so results that
        // arrive after a provider switch are ignored.
        this.provider.search(text, new ActionSearchCallback(this, this.provider));
    }

    private void handleMouse(final Event event) {
        if (event.detail == 4) {
            final Object anchor = this.table.getAnchor();
            if (anchor != null) {
                this.activate(anchor);
            }
        }
    }

    void activate(final Object o) {
        final Runnable performSearchAction = this.provider.actionFor(o, this.searchBox);
        // The store check keeps only the first successful activation; later ones neither replace
        // the Runnable nor close the dialog again.
        if (performSearchAction != null && this.store.getValue() == null) {
            this.store.swapValue(performSearchAction);
            this.dialog.close(2);
        }
    }
}
