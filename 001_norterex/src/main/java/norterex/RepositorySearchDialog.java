/*
 * Provides a dialog that searches a chosen root directory for local repositories on a background
 * executor, lists the new finds with checkboxes and shows how many are selected. onRepositoryFound
 * passes each find to the UI thread, merges it into foundRepositories through
 * FoundRepository.addCandidate and refreshes the table. prepareAndShow recomputes the buttons and
 * status text after a search or a change of path. On close the search is aborted and the unchecked
 * paths are written to the locator's ignored set, which the next dialog reads to decide what to
 * preselect.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.Icons;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class RepositorySearchDialog
    extends StandardDialog {
    /**
     * Shared by all dialogs and read each time the main control is built, so a change applies to
     * the next dialog that opens.
     */
    private static final BooleanProperty autoSearchOption = new AutoSearchOption();

    private final RepositoryLocator repositoryTree;
    private final Executor executor;
    private final List<FoundRepository> foundRepositories;
    final Set<FoundRepository> selectedRepositories;
    DirectoryChooserField searchPathChooser;
    private ControlState repositoryTable;
    final LabelUpdater statusLabel;
    final RepositorySearch searcher;
    private final Action startSearchAction;
    /**
     * Repository paths left unchecked in earlier searches, loaded from the locator's ignored set.
     */
    private final Set<Path> knownRepositories;
    /**
     * anyFound records that the search reported anything, and addedNew that at least one find was
     * not already in the locator; both are reset per search and read by the completion callback.
     */
    private boolean anyFound;
    private boolean addedNew;

    public RepositorySearchDialog(
        @NotNull RepositoryLocator directories,
        @NotNull ReviewStorage reviewStorage,
        @NotNull Executor executor,
        @NotNull WindowPlacementProvider placer,
        @NotNull ShellScope shellScope
    ) {
        super(
            268437616,
            "sgRepositoriesSearch",
            "Search existing local repositories",
            "Select a root directory where the search should start and click 'Start Search'.",
            Icons.getSearchReposImage(),
            shellScope
        );

        this.foundRepositories = new ArrayList<>();
        this.selectedRepositories = new HashSet<>();
        this.statusLabel = new LabelUpdater();
        this.repositoryTree = directories;
        this.executor = executor;
        this.knownRepositories = repositoryTree.getIgnored();
        this.searcher = new DefaultSearcher(this, reviewStorage);
        this.startSearchAction = createStartSearchAction();

        setTitle("Search for Repositories");
        setPlacer("repository.search", placer);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        searchPathChooser = DirectoryChooserField.createText(
            "Search In",
            true,
            "Specify the path where repositories should be searched.",
            getParentSource(),
            panel
        );
        searchPathChooser.getEditor().applyDefaults();
        Button searchButton = ButtonFactory.createButton(startSearchAction, panel);
        createPathChooser(panel);
        // Each path edit refreshes buttons and status, and the direct call sets the initial state.
        searchPathChooser.addChangeListener(editor -> prepareAndShow());
        prepareAndShow();

        MnemonicAssigner layoutConfig = MnemonicAssigner.create();
        searchPathChooser.addTo(layoutConfig);
        layoutConfig.addButton(searchButton);
        layoutConfig.assign();

        GridBuilder layout = GridBuilder.create(panel);
        layout.addGrowingCell();
        layout.addGap();
        layout.addPreferredCell();
        layout.startRows();

        layout.addGrowingCell();
        layout.add(searchPathChooser, layout.getFillConstraint(), 0);
        layout.add(searchButton, layout.getRightConstraint(), 4, Alignment.CENTER, Alignment.END);

        layout.nextRow();
        layout.add(
            LabelFactory.createLabel("Found repository (selected ones will be remembered)", panel),
            layout.getFillConstraint(),
            0,
            1,
            5,
            Alignment.CENTER,
            Alignment.BEGIN
        );
        layout.nextRow();
        layout.add(repositoryTable.getControl(), layout.getStretchConstraint(), 0, 1, 5);

        // The default search runs on the executor, then prepareAndShow is queued on the UI thread,
        // where SWT widgets must be touched.
        if (autoSearchOption.getValueSynchronized()) {
            executor.execute(() -> {
                searcher.search(new ScanListener(this));
                DisplayManager.asyncExec(this::prepareAndShow, this);
            });
        }

        return panel;
    }

    @Override
    protected void populate(@NotNull ButtonPanel buttonBar) {
        buttonBar.addMainComponent(parent -> {
            Label label = new Label((Composite) parent, 16384);
            DisplayManager.getDispatcher().register(label);
            Sizes.configureLabel(label);
            statusLabel.setLabel(label);
            return label;
        });
        super.populate(buttonBar);
    }

    @Override
    protected void disposeShell(int option) {
        // Aborting first stops late finds from changing the lists while the selection is being
        // saved.
        searcher.abort();
        saveRepositories();
        super.disposeShell(option);
    }

    @NotNull
    public List<FoundRepository> getSelectedRepositories() {
        // Copies foundRepositories and keeps only the checked rows, so the result follows the
        // table order.
        List<FoundRepository> result = new ArrayList<>(foundRepositories);
        result.retainAll(selectedRepositories);
        return result;
    }

    final void prepareAndShow() {
        // While a search holds the lock, the buttons are disabled and the status text keeps its
        // last value.
        if (searcher.isSearchLocked()) {
            updateButtons(false);
        } else {
            int numSelectedRepositories = selectedRepositories.size();
            updateButtons(numSelectedRepositories > 0);
            StringBuilder builder = new StringBuilder();
            // Example: 0 gives 'No repository selected', 1 gives '1 repository selected' and 3
            // gives '3 repositories selected'.
            if (numSelectedRepositories == 0) {
                builder.append("No");
            } else {
                builder.append(numSelectedRepositories);
            }

            builder.append(" ");
            builder.append(numSelectedRepositories < 2 ? "repository" : "repositories");
            builder.append(" selected");
            String statusMessage = builder.toString();
            statusLabel.setText(statusMessage);
        }

        // Runs in both branches so that the start action is refreshed whether or not a search
        // holds the lock.
        startSearchAction.refreshState();
    }

    private void createPathChooser(Composite parent) {
        repositoryTable = new ControlState(true, parent);
        CheckBoxRenderer renderer = new PathChangeListener(this);
        repositoryTable.addColumn(renderer);
        String fullPathText = "Path";
        repositoryTable.addColumn(new PathColumnProvider(this, fullPathText));
        boolean sortable = false;
        repositoryTable.setHeaderVisible(sortable);

        int pathWidth = 200;
        final int checkBoxColumn = 7;
        repositoryTable.setVisibleSize(checkBoxColumn, pathWidth);

        SortSpec[] columns = new SortSpec[]{new SortSpec("Path", sortable)};
        repositoryTable.applyColumnStates(columns);
        ListMenuContributor menu = new ListMenuContributor(repositoryTable, renderer.createHandler(repositoryTable));
        repositoryTable.addRowAction(menu);
    }

    private Action createStartSearchAction() {
        return new StartSearchAction(this, "Start Search");
    }

    void startSearch(Path rootPath) {
        // Old results and any earlier warning are cleared before the progress dialog starts.
        clearResults();
        setWarning(null);
        ProgressDialog.show(
            (monitor, progressMonitor) -> {
                anyFound = false;
                addedNew = false;
                monitor.setProgress(0L, 0L);
                searcher.search(rootPath, monitor, progressMonitor);

                // The returned callback runs once the search is finished; a warning is shown only
                // when no find was new to the locator.
                return ignored -> {
                    prepareAndShow();
                    if (addedNew) {
                        return;
                    }

                    StringBuilder warningBuilder = new StringBuilder();
                    warningBuilder.append("No ");
                    if (!anyFound) {
                        warningBuilder.append("new ");
                    }
                    warningBuilder.append("repositories have been found below '");
                    warningBuilder.append(PathAliases.replaceAliases(rootPath));
                    warningBuilder.append("'.");
                    setWarning(warningBuilder.toString());
                };
            },
            executor,
            "Searching Repositories",
            true,
            false,
            getParentSource()
        );
    }

    private void clearResults() {
        foundRepositories.clear();
        selectedRepositories.clear();
        repositoryTable.setRows(foundRepositories);
    }

    void onRepositoryFound(FoundRepository r) {
        anyFound = true;
        // Finds that the locator already knows, by directory or by repository path, count toward
        // anyFound but are never listed.
        if (repositoryTree.findRepository(r.directory) != null || repositoryTree.findRepository(r.repositoryPath) != null) {
            return;
        }

        addedNew = true;
        // Changes to the lists and the table are handed to the UI thread through syncExec.
        DisplayManager.syncExec(() -> {
            // A disposed table ends the search instead of updating the widget.
            if (repositoryTable.isDisposed()) {
                searcher.abort();
                return;
            }
            if (searcher.isAborted()) {
                return;
            }

            // A path remembered as unchecked passes a null selection, so addCandidate lists it
            // unchecked; any other find starts checked.
            boolean wasSelected = knownRepositories.contains(getRepositoryPath(r));
            boolean wasCandidateAdded = FoundRepository.addCandidate(
                r,
                foundRepositories,
                wasSelected ? null : selectedRepositories
            );
            // The table is reset only when the candidate list actually changed.
            if (wasCandidateAdded) {
                repositoryTable.setRows(foundRepositories);
            }
        });
    }

    // Deselected repositories are remembered so that later searches don't preselect them.
    private void saveRepositories() {
        // Example: with A, B and C found and only A and C checked, A and C leave the ignored set,
        // B joins it, and paths not found this time stay as they were.
        Set<FoundRepository> deselectedRepositories = new HashSet<>(foundRepositories);
        deselectedRepositories.removeAll(selectedRepositories);

        for (FoundRepository foundRepo : selectedRepositories) {
            knownRepositories.remove(getRepositoryPath(foundRepo));
        }

        for (FoundRepository foundRepo : deselectedRepositories) {
            knownRepositories.add(getRepositoryPath(foundRepo));
        }

        repositoryTree.setIgnored(knownRepositories);
    }

    private Path getRepositoryPath(FoundRepository foundRepo) {
        return foundRepo.repositoryPath;
    }
}
