/*
 * Dialog base that hosts a LogChooserPresenter. Each constructor builds the presenter from a
 * repository, settings, a cache provider and a view context. Subclasses configure it in
 * initChooser, and createContent embeds its control. When initial focus is set, the presenter
 * refreshes asynchronously. Its completion callback runs the refresh action, marks the dialog
 * loaded and shows the panel through the inherited updateButtons according to the last
 * auto-refresh value. Closing the shell disposes the presenter.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog showing a log panel, a filter and optionally some toolbar
 * items.
 *
 */
public abstract class LogChooserDialog extends ConfigurableDialog {
    /**
     * Created in every constructor and disposed in disposeShell. Subclasses reach it through
     * getChooserModel.
     */
    private final LogChooserPresenter chooserModel;
    /**
     * Last value passed to updateButtons. It starts true, so the first completed refresh shows the
     * panel unless updateButtons said otherwise before then.
     */
    private boolean autoRefresh = true;
    /**
     * Becomes true only in the first refresh's completion callback. Until then updateButtons keeps
     * the panel hidden.
     */
    private boolean loadedFlag;
    /**
     * Row from the latest double-click. It stays null until a double-click happens.
     */
    private @Nullable BranchState selectedRow;

    protected abstract void initChooser(LogChooserPresenter model)
        throws ValidationException;

    protected LogChooserDialog(
            final @NotNull RepositoryInfo repository,
            final @NotNull String title,
            final @NotNull String dialogTitle,
            final @NotNull String dialogSubtitle,
            final @Nullable Image titleImage,
            boolean showTrackStatus,
            @NotNull LogRootSettingsProvider settings,
            @NotNull CacheProvider cacheProvider,
            @NotNull ViewContext viewContext,
            @NotNull ShellScope progressContext)
    {
        // getShell() is called just below, so the superclass constructor must already have made
        // the shell available.
        super(268437616, title, dialogTitle, dialogSubtitle, titleImage, progressContext);

        // In this constructor readOnly is fixed to false.
        this.chooserModel =
            new LogChooserPresenter(
                repository,
                repository.getGitRepo(),
                settings,
                cacheProvider,
                viewContext,
                false,
                showTrackStatus,
                new ThemeColorProvider(getShell().getDisplay()),
                new WidgetDispatcher(this),
                progressContext);
    }

    protected LogChooserDialog(
            final @NotNull RepositoryInfo repository,
            final @NotNull String title,
            final @NotNull String dialogTitle,
            final @NotNull String dialogSubtitle,
            final @Nullable Image titleImage,
            @NotNull LogRootSettingsProvider settings,
            @NotNull CacheProvider cacheProvider,
            @NotNull ViewContext viewContext,
            boolean readOnly,
            boolean showTrackStatus,
            @NotNull ShellScope progressContext)
    {
        super(268437616, title, dialogTitle, dialogSubtitle, titleImage, progressContext);

        // Same wiring as the first constructor, except that readOnly comes from the caller.
        this.chooserModel =
            new LogChooserPresenter(
                repository,
                repository.getGitRepo(),
                settings,
                cacheProvider,
                viewContext,
                readOnly,
                showTrackStatus,
                new ThemeColorProvider(getShell().getDisplay()),
                new WidgetDispatcher(this),
                progressContext);
    }

    protected LogChooserDialog(
        final @NotNull RepoPaths repoPaths,
        final @NotNull RemoteConfig remoteConfig,
        final @NotNull String title,
        final @NotNull String dialogTitle,
        final @NotNull String dialogSubtitle,
        final @Nullable Image titleImage,
        final boolean showTrackStatus,
        final @NotNull LogRootSettingsProvider settings,
        final @NotNull CacheProvider cacheProvider,
        final @NotNull ViewContext viewContext,
        final @NotNull ShellScope progressContext) {
        super(268437616, title, dialogTitle, dialogSubtitle, titleImage, progressContext);

        // Builds from explicit repository paths and a remote configuration instead of a
        // RepositoryInfo, with readOnly false.
        this.chooserModel =
            new LogChooserPresenter(
                repoPaths,
                remoteConfig,
                settings,
                cacheProvider,
                viewContext,
                false,
                showTrackStatus,
                new ThemeColorProvider(getShell().getDisplay()),
                new WidgetDispatcher(this),
                progressContext);
    }

    @Override
    protected final void prepareAndShow() throws ValidationException {
        // The subclass hook runs here. The model already exists because every constructor creates
        // it.
        initChooser(this.chooserModel);
    }

    @Override
    protected final void setInitialFocus() {
        super.setInitialFocus();
        // The action is fetched before the refresh starts and run inside the completion callback,
        // after the presenter's own refresh work.
        Runnable r = getRefreshAction();
        this.chooserModel.refreshThen(() -> {
            r.run();
            // loadedFlag must be set before setPanelVisible so that later updateButtons calls can
            // reveal the panel too.
            loadedFlag = true;
            setPanelVisible(autoRefresh);
        });
    }

    @Override
    protected final void updateButtons(boolean autoRefresh) {
        // The override remembers the value and shows the panel only when both loaded and
        // auto-refresh hold. Example: updateButtons(true) before the first refresh keeps the panel
        // hidden, and the refresh callback then shows it.
        this.autoRefresh = autoRefresh;
        setPanelVisible(this.loadedFlag && autoRefresh);
    }

    @Override
    protected void disposeShell(int returnCode) {
        super.disposeShell(returnCode);
        // The presenter is disposed after the inherited shell disposal. Presenter.dispose returns
        // early on any later call, because its first call sets loaded.
        this.chooserModel.dispose();
    }

    protected void setPanelVisible(boolean visible) {
        // Calls the superclass version directly, bypassing the override above, so the given
        // visibility is applied unchanged.
        super.updateButtons(visible);
    }

    protected @NotNull Runnable getRefreshAction() {
        // The default refresh action does nothing. Subclasses override this to act once the
        // initial refresh has finished.
        final Runnable r = NoOpRunnable.NO_OP;
        return r;
    }

    protected final LogChooserPresenter getChooserModel() {
        return this.chooserModel;
    }

    protected final @Nullable BranchState getSelectedRow() {
        return this.selectedRow;
    }

    protected Control createContent(Composite parent) {
        Control control =
            this.chooserModel.createControl(parent);
        RefLogPanelModel panelModel = this.chooserModel.getLogPanel();
        // The handler action is created once per createContent call and reused for every
        // double-click.
        Action action = createRefreshHandler();
        panelModel.setDoubleClickListener((view, row, index, count) -> {
            // The row is stored before the action runs, so the action can read it through
            // getSelectedRow.
            this.selectedRow = row;
            action.run();
        }, true);
        // Every row selection change calls onRefreshRequested.
        panelModel.addRowSelectionListener(() -> onRefreshRequested());
        return control;
    }

    protected Action createRefreshHandler() {
        return getLogger();
    }

    protected void onRefreshRequested() {
        // The default reaction to a selection change calls the inherited isRegistryValid and
        // ignores its result.
        isRegistryValid();
    }

    protected void contributeToolbar(final MnemonicAssigner assigner) {
        // The presenter assigns its footer button in createControl, so before createContent has
        // run the button is still null.
        this.chooserModel.addToolbarItems(assigner);
    }
}
