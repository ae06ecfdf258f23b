/*
 * Log chooser dialog for picking the commit to rebase onto. Row selections feed
 * RebaseSelectionState. Its error flag and message drive both the info label and a stored
 * ValidationException that initChooser rethrows. createRebaseAction turns the model's target into
 * a RebaseOntoOperation using the stored host and executor callbacks.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

final class RebaseDialog extends LogChooserDialog {
    private final RebaseSelectionState rebaseModel;
    private final RepositoryInfo repositoryContext;
    private final OperationHost startCallback;
    private final ExecutorProvider endCallback;
    private TruncatingLabel infoPanel;
    /**
     * Set to true once the refresh action has run; before that, validation failures carry no
     * message.
     */
    private boolean committed;
    @Nullable
    private ValidationException failure;

    public RebaseDialog(@NotNull RepositoryInfo repositoryContext, @NotNull LogRootSettingsProvider logRootSettings, @NotNull CacheProvider cacheProvider, @NotNull ViewContext viewContext,
            @NotNull OperationHost startCallback, @NotNull ExecutorProvider endCallback, @NotNull WindowPlacementProvider repoSettingsProvider, @NotNull ShellScope dialogProvider) {
        super(repositoryContext, "sgRebase", "Rebase", "Select the commit to which the HEAD commits should be rebased.", Icons.getRebaseImage(), logRootSettings, cacheProvider, viewContext, true, false,
                dialogProvider);
        this.repositoryContext = repositoryContext;
        this.startCallback = startCallback;
        this.endCallback = endCallback;
        this.rebaseModel = new RebaseSelectionState();
        setTitle(RebaseStrings.getRebaseTitle());
        getLogger().setText("Rebase");
        setPlacer("git.rebase", 850, repoSettingsProvider);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        Control formControl = createContent(panel);
        ThemeColorProvider colorProvider = new ThemeColorProvider(parent.getDisplay());
        RefLogPanelModel formPanel = getFormPanel();
        // The selection policy built on rebaseModel is wrapped twice in highlighters with the same
        // arguments, and the graph view uses the combined style.
        formPanel.setStyle(GraphController.wrapWithHighlighters(GraphController.wrapWithHighlighters(
                new RebaseSelectionPolicy(this.rebaseModel, formPanel.getInitialStyle(), colorProvider), false, colorProvider), false, colorProvider));
        FirstParentHighlightRenderer.installHighlightRefresh(formPanel.getGraphView());
        setFocusControl(formPanel.getGraphViewComponent().getTableControl());
        // refreshModel writes to this label through updateStatus, so it is created here, before
        // any refresh.
        this.infoPanel = new TruncatingLabel(panel);
        setPositionControl(formControl);
        LayoutBuilder builder = LayoutBuilder.create(panel);
        builder.addFilling(formControl);
        builder.addSeparator();
        builder.add(this.infoPanel.getControl());
        return panel;
    }

    @Override
    protected void onRefreshRequested() {
        // The model is refreshed before the superclass refresh, so the status matches the current
        // selection.
        refreshModel();
        super.onRefreshRequested();
    }

    @Override
    protected void initChooser(LogChooserPresenter chooser) throws ValidationException {
        if (this.failure != null) {
            throw this.failure;
        }
    }

    @Override
    @NotNull
    protected Runnable getRefreshAction() {
        // The selection listener is registered only when this action runs. It then refreshes once,
        // revalidates, and marks the dialog as committed.
        Runnable _result = () -> {
            getFormPanel().addRowSelectionListener((RowSelectionListener) () -> refreshModel());
            refreshModel();
            isRegistryValid();
            this.committed = true;
        };
        return _result;
    }

    @NotNull
    public CommandHandler createRebaseAction() {
        // requireNotNull makes this valid only after the model has a target.
        CommandHandler _result = RebaseOntoOperation.create(Assertions.requireNotNull(this.rebaseModel.getTarget()), false, this.repositoryContext, this.startCallback, this.endCallback,
                getParentSource(), null);
        return _result;
    }

    private RefLogPanelModel getFormPanel() {
        return getChooserModel().getLogPanel();
    }

    /**
     * hasMessage receives the model's error flag. Example: an error with message "X" after the
     * first refresh stores ValidationException("X") and clears the label; before that refresh, the
     * stored exception has no text. Without an error, the message goes to the label instead.
     */
    private void updateStatus(boolean hasMessage, @Nullable String message) {
        if (hasMessage) {
            this.failure = this.committed && message != null ? new ValidationException(message) : new ValidationException();
            this.infoPanel.setText(null);
        } else {
            this.failure = null;
            this.infoPanel.setText(message);
        }
        isRegistryValid();
    }

    private void refreshModel() {
        // The order matters: the selection is pushed, the model is recomputed, the panel is
        // redrawn, and only then is the status read from the updated model.
        this.rebaseModel.setSelectedCommits(getFormPanel().getSelectedCommits());
        this.rebaseModel.update();
        getFormPanel().updateContent();
        updateStatus(this.rebaseModel.hasError(), this.rebaseModel.getMessage());
    }

}
