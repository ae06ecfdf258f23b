/*
 * A repository picker made of a filter field, a provider menu button, a warning label and a tree
 * that groups repositories by URL. createControl builds the widgets and must run before
 * setHostingProvider or setSelection, which use them and check they are on the SWT thread. New
 * results go through setRepositories into the filter job, whose update calls buildTree to rebuild
 * the node model and sync the viewer. A pending runnable on the tree then derives the selected
 * repository's credentials from the job's items and reports them through onSelect. A double-click
 * confirms only when a repository is selected.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositorySelector {

    final SearchField searchField;
    final ValueNode rootNode;
    /**
     * Called with the selected repository's credentials, or with null when no single repository
     * node is selected.
     */
    private final Consumer onSelect;
    private final Runnable onConfirm;

    /**
     * Assigned in createControl and null before it.
     */
    FilterJob filterJob;

    Label statusLabel;

    private Tooltip statusTooltip;

    Button clearButton;

    TreeDialogView treeViewer;

    /**
     * The full unfiltered list; the filter job derives the visible tree from it.
     */
    List repositories;

    @Nullable
    private ResourceUri selected;
    /**
     * True from setHostingProvider until results arrive through setSelection; it drives the
     * empty-tree message.
     */
    private boolean searching;

    @Nullable
    HostingProviderResultSource hostingProvider;

    public RepositorySelector(@NotNull Consumer onSelect, @NotNull Runnable onConfirm) {
        this.searchField = SearchField.create();
        this.rootNode = new ValueNode(new RepositoryTreeNode());
        this.repositories = List.of();
        this.onSelect = onSelect;
        this.onConfirm = onConfirm;
    }

    @NotNull
    public Control createControl(@NotNull Composite container) {
        Composite composite = WidgetFactory.createPanel(container);
        Control searchText = this.searchField.createControl("Filter", composite);
        Action chooseAction = new HostingProviderAction(this);
        chooseAction.setImage(Icons.getEditorMenuChooser());
        chooseAction.setText("Text");
        this.clearButton = ButtonFactory.createActionButton(chooseAction, composite);
        // Stays hidden until a non-null hosting provider is set.
        this.clearButton.setVisible(false);
        this.statusLabel = WidgetFactory.createImageLabel(Icons.getWarningSmall(), composite);
        this.statusLabel.setVisible(false);
        this.treeViewer = TreeDialogView.createUnchecked(composite, true, new Point(300, 100), new RepositoryTreeBehavior(this));
        this.treeViewer.setRootVisible(false);
        this.treeViewer.setRootNode(this.rootNode);
        this.filterJob = new FilterJob(this, composite);
        this.treeViewer.addEventHandler(new FilterShortcutAction(this));
        TreeDialogSelectionModel selection = new TreeDialogSelectionModel(this.treeViewer);
        CopyUrlAction copyUrlAction = new CopyUrlAction(this, selection);
        this.treeViewer.addEventHandler(copyUrlAction);
        this.treeViewer.setMenuFiller(menu -> {
            menu.add(copyUrlAction);
        });
        // Recomputes the selection from the job's items: exactly one node holding a repository
        // gives its credentials, anything else gives null, and onSelect is told in every case.
        this.treeViewer.addPendingRunnable(() -> {
            this.filterJob.refreshTree();
            ValueNode node = (ValueNode) CollectionUtils.getSingleOrNull((Iterable) this.filterJob.getItems());
            HostingAccountInfo repository = node != null ? ((RepositoryTreeNode) node.requireValue()).repository : null;
            this.selected = repository != null ? repository.getCredentials() : null;
            this.onSelect.accept(this.selected);
        });
        this.treeViewer.setDoubleClickHandler(() -> {
            // Returning false leaves the double-click unhandled while no repository is selected.
            if (this.selected == null) {
                return false;
            }
            this.onConfirm.run();
            return true;
        });
        this.treeViewer.setEmptyMessage(() -> {
            // Searching takes precedence, then a non-null pattern means the filter hid everything;
            // otherwise the provider returned nothing.
            return this.searching ? UiStrings.ellipsizeSpaced("Searching") : this.filterJob.getPattern() != null ? "No repository matches the entered filter." : "No repository found.";
        });
        composite.setLayout(new FilterLayout(this, searchText));
        return composite;
    }

    @Nullable
    public ResourceUri getSelectedRepository() {
        return this.selected;
    }

    public void setSelection(@NotNull AuthorizationResult accounts) {
        DisplayManager.checkSwtThread();
        // Arriving results end the searching state.
        setRepositories(accounts.items, false);
        updateFilterStatus(accounts.extras);
    }

    public void setHostingProvider(@Nullable HostingProviderResultSource hostingProvider) {
        DisplayManager.checkSwtThread();
        this.hostingProvider = hostingProvider;
        // A new provider clears the list and marks the selector as searching until results arrive.
        setRepositories(List.of(), true);
        this.clearButton.setVisible(hostingProvider != null);
        this.clearButton.requestLayout();
    }

    public void refresh() {
        this.searchField.focus();
    }

    public Control getControl() {
        return this.searchField.getText();
    }

    private void setRepositories(@NotNull List repositories, boolean searching) {
        this.searching = searching;
        this.repositories = repositories;
        this.filterJob.refreshWithoutNotify();
    }

    private void updateFilterStatus(List status) {
        StyledTextBuilder message = new StyledTextBuilder();
        Iterator it = status.iterator();
        while (it.hasNext()) {
            // Each status string is passed to the builder; the label is shown only if the
            // resulting text is non-empty.
            String item = (String) it.next();
            message.getLogger(item);
            message.setIndex(1);
        }
        if (message.getLength() > 0) {
            // The tooltip is created on the first non-empty status, and the plain tooltip text is
            // cleared so that only this tooltip applies.
            if (this.statusTooltip == null) {
                this.statusTooltip = new Tooltip(this.statusLabel);
                this.statusTooltip.setCompact(false);
                this.statusLabel.setToolTipText(null);
            }
            this.statusTooltip.setContent(message);
        } else if (this.statusTooltip != null) {
            // An empty status keeps the tooltip but blanks it, while the label itself is hidden
            // below.
            this.statusTooltip.setText("");
        }
        this.statusLabel.setVisible(message.getLength() > 0);
        this.statusLabel.requestLayout();
    }

    @Nullable
    final ValueNode buildTree(List filteredRepos) {
        Map m = new HashMap();
        Iterator it = filteredRepos.iterator();
        while (it.hasNext()) {
            HostingAccountInfo accountInfo = (HostingAccountInfo) it.next();
            ((List) m.computeIfAbsent(accountInfo.getUrl(), key -> {
                return new ArrayList();
            })).add(accountInfo);
        }
        ((RepositoryTreeNode) this.rootNode.requireValue()).update(m);
        TreeSync.syncTree(this.treeViewer, new RepositoryTreeContent(this), ExpandMode.SECOND_LEVEL);
        ValueNode node = null;
        // The first match is the first top-level child, or the first repository inside it when
        // that child is a group. Groups built here always hold at least one repository, and the
        // result is null when the tree is empty.
        if (this.rootNode.getChildCount() > 0) {
            ValueNode child = (ValueNode) this.rootNode.childAt(0);
            if (((RepositoryTreeNode) child.requireValue()).repository == null) {
                child = (ValueNode) child.getChildren().getFirst();
            }
            node = child;
        }
        return node;
    }
}
