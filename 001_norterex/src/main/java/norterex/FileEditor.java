/*
 * Editor window for one file. The constructor builds the window, loads the given lines into a text
 * view and requests a throttled restyle on incremental line changes. It connects the save manager
 * to the view and to the chosen line separator, and saves pending changes when activation leaves
 * for an unrelated shell. preOpen relies on the textView and editModel that createContents
 * assigns. Closing goes through runWhenSafe, which closes at once, saves first or asks to discard,
 * depending on getCloseState. setBusy and the onChange callback let outside code rebuild menus
 * when the busy state changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class FileEditor extends DialogFrame {
    final TinyPopup eventBus;
    private final EditorContext context;
    private final String title;
    private final LinkPair documentHolder;
    protected final FileDocument input;
    LineTextEditor textView;
    EditorGroupView editModel;
    private CompareEditorSettings actions;
    FileCompareModel saveManager;
    private Runnable refreshAction;
    private LineSeparator currentRegion;
    /**
     * When true, a trailing newline is ensured before every save; the EOF toggle action sets it.
     */
    private boolean eofEnforced;
    /**
     * Cleared while a close-triggered save runs, so the activation listener doesn't start a second
     * save at the same time.
     */
    private boolean active;
    /**
     * Kept current through setFocused. When false, closing with changes asks to discard instead of
     * saving, and losing activation doesn't save.
     */
    private boolean focused;
    private Runnable onChange;
    /**
     * Readable in the package, but change it through setBusy so the onChange callback runs.
     */
    boolean busy;

    public FileEditor(@NotNull FileDocument input, @NotNull List<String> items, @NotNull EditorContext context) {
        super(context.getParentPane(), "editor");
        this.eventBus = new TinyPopup();
        this.active = true;
        this.input = input;
        this.context = context;
        // Pairs the shared text cache with settings owned by this editor; only the second one is
        // given to editModel.
        this.documentHolder = new LinkPair(context.getTextCache(), new TextDisplaySettings());
        String name = PathUtils.getName(input.path);
        // For a path ending in "x.txt" this gives "x.txt - [<parent folder with aliases replaced>]
        // - Editor".
        this.title = name + " - [" + PathAliases.replaceAliases(input.path.getParent()) + "] - Editor";
        // initialize must run before loadItems, because textView and editModel are assigned in
        // createContents. saveManager is used just below, so preOpen has to assign it during
        // window creation too.
        this.initialize();
        this.loadItems(items);
        this.editModel.refresh();
        // Runs 500 ms after a request, with the edit model as its disposal guard.
        final AutoSaveJob autoSave = new AutoSaveJob(this, 500, true, this.editModel);
        this.textView.addLinesListener((LinesChangedListener) change -> {
            // Full refreshes don't request a restyle; only incremental line changes do.
            if (!change.isFullRefresh()) {
                autoSave.requestRun();
            }
        });
        // Must run before setSource so that the separator supplier already has a value.
        // currentRegion is still null here, so this doesn't mark the content changed.
        this.setCurrentRegion(input.getLineSeparator());
        // The lines and the separator are passed as suppliers, so every save reads the current
        // text and the separator chosen at that moment.
        this.saveManager.setSource(this.textView, () -> TextLines.fromText(this.textView.getLines()), input, () -> this.currentRegion);
        this.saveManager.addListener((Consumer<SaveEvent>) saveEvent -> {
            // Acts only on BeforeSave, so the added newline becomes part of the saved text.
            if (saveEvent == SaveEvent.BeforeSave && this.eofEnforced) {
                this.textView.ensureTrailingNewline();
            }
        });
        this.addWindowListener(new FileEditorShellHandler(this, input, name, context.getExecutor()));
        final Shell shell = this.getShell();
        // saves pending changes when activation moves from this shell to an unrelated one
        final ShellActivationListener activationListener = (activeShell, newActiveShell) -> {
            // Reacts only when this editor's own shell loses activation.
            if (shell != activeShell) {
                return;
            }

            // Moving to a shell whose root is this window, such as one of its dialogs, doesn't
            // count as leaving.
            if (newActiveShell != null && WidgetUtils.getRootShell(newActiveShell) == shell) {
                return;
            }

            if (this.editModel.getGroup() != TextSelectionMode.CHARACTERS) {
                return;
            }

            // No save while a close-triggered save is running (active is false), while busy, while
            // child shells are open, or when nothing has changed.
            if (this.focused && this.active && !this.busy && shell.getShells().length == 0 && this.saveManager.hasChanges()) {
                this.saveManager.save(NoOpRunnable.NO_OP);
            }
        };
        DisplayManager.getScheduler().addListener(activationListener);
        // Unregisters from the global scheduler on this shell event, so the listener doesn't
        // outlive the window.
        shell.addListener(12, event -> DisplayManager.getScheduler().removeListener(activationListener));
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        EditorFactory themes = this.context.getThemes();
        CompareColorScheme themeValues = themes.createView(parent.getDisplay());
        this.textView = new FileEditorTextView(this, panel, new ColorSchemeBase(themeValues), themes.getController(), themeValues, true, true, false);
        this.textView.addFocusListener(new FileEditorCallbacks(this));
        this.textView.updateColors();
        // Uses the editor's own display settings from documentHolder, not the shared cache.
        this.editModel = new EditorGroupView(this.textView, themes.getModel(), (TextDisplaySettings)this.documentHolder.getSecond());
        this.editModel.setName(PathUtils.getName(this.input.path));
        this.editModel.attachRefreshListener();
        // Registered here and unregistered in onClosed; both steps must stay paired.
        themes.register(this.editModel);
        // The chooser reads the separator from currentRegion and writes it back through
        // setCurrentRegion.
        LineEndingChooser chooser = new LineEndingChooser(panel, this.input.getEncodingName(), () -> this.currentRegion, (Consumer<LineSeparator>) this::setCurrentRegion);
        this.textView.addDecorator(chooser.getCaretListener());
        // setCurrentRegion calls refreshAction, so it has to exist before the constructor sets the
        // first separator.
        this.refreshAction = chooser.createUpdater();
        LayoutBuilder builder = LayoutBuilder.create(panel);
        builder.addFilling(this.textView.getComposite());
        builder.addBottom(chooser.getControl());
        return panel;
    }

    @Override
    protected void preOpen(Shell shell) {
        // Changes to the modified state reach the window title through updateTitle.
        this.actions = new CompareEditorSettings(this, modified -> this.updateTitle(modified), this.editModel, this.documentHolder, this.context, this.getShellScope());
        this.saveManager = this.actions.getCompareFile();
        this.textView.addMenuItemProvider((MenuItemProvider) (index, offset, menu) -> {
            menu.add(this.actions.getActionRegistry().getAction(EditorActions.copyAction));
            menu.add(this.actions.getActionRegistry().getAction(EditorActions.cutAction));
            menu.add(this.actions.getActionRegistry().getAction(EditorActions.pasteAction));
        });
    }

    @Override
    protected Control createButtonBar(@NotNull Shell parent) {
        return this.actions.createControl(parent);
    }

    @Override
    protected void onShellReady(@NotNull Shell shell) {
        this.actions.bindKeys(this);
    }

    @Override
    protected void setUpShell(@NotNull Shell shell) {
        this.updateTitle(false);
        super.setUpShell(shell);
        this.actions.attach();
    }

    @Override
    @NotNull
    protected WindowCloseState getCloseState() {
        // A save in progress takes precedence over unsaved changes.
        if (this.saveManager.isSaving()) {
            return WindowCloseState.RUNNING_COMMAND;
        } else {
            return this.saveManager.hasChanges() ? WindowCloseState.UNSAVED_CHANGES : WindowCloseState.OK;
        }
    }

    @Override
    protected void closeOrHide(boolean isCancellation) {
        // The close is deferred until runWhenSafe finds it allowed, possibly after a save or a
        // discard prompt.
        this.runWhenSafe(() -> super.closeOrHide(isCancellation));
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        this.context.getThemes().unregister(this.editModel);
        this.actions.detach();
    }

    public void setEofEnforced(boolean eofEnforced) {
        this.eofEnforced = eofEnforced;
    }

    public void setBlockSelection(boolean blockSelection) {
        this.textView.getTextWidget().setBlockSelection(blockSelection);
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setOnChange(@NotNull Runnable onChange) {
        // Only one callback may be set; a second call fails the check.
        Assertions.check(this.onChange == null);
        this.onChange = onChange;
    }

    protected void setOptions(@NotNull Language options) {
        this.editModel.setRenderState(options);
    }

    final void setBusy(boolean busy) {
        // Repeating the current value does nothing, so menus are rebuilt only on a real change.
        // setOnChange must have been called before the first one.
        if (busy == this.busy) {
            return;
        }

        this.busy = busy;
        this.rebuildMenus();
    }

    private void rebuildMenus() {
        this.onChange.run();
    }

    final void loadItems(@NotNull List<String> items) {
        // One null folding entry per line; three items give [null, null, null].
        List emptyFoldings = new ArrayList<>();

        for(int i = 0; i < items.size(); ++i) {
            emptyFoldings.add(null);
        }

        Language options = this.editModel.getLanguage();
        this.textView.setContent(items, true, emptyFoldings, null, options);
    }

    private void setCurrentRegion(@NotNull LineSeparator newRegion) {
        // Only a switch away from an existing separator marks the content changed, so the first
        // assignment from the constructor doesn't.
        if (this.currentRegion != null && newRegion != this.currentRegion) {
            this.textView.onContentChanged();
        }

        this.currentRegion = newRegion;
        this.refreshAction.run();
    }

    private void runWhenSafe(@NotNull Runnable action) {
        WindowCloseState closeState = this.getCloseState();
        if (closeState == WindowCloseState.OK) {
            action.run();
        } else if (closeState == WindowCloseState.UNSAVED_CHANGES) {
            if (this.focused) {
                // active stays false during the save. Afterwards it returns to true only if the
                // shell is not disposed after the action.
                this.active = false;
                this.saveManager.save(() -> {
                    action.run();
                    this.active = !this.getShell().isDisposed();
                });
            } else {
                this.saveManager.confirmDiscard(action);
            }
        }

    }

    private void updateTitle(boolean modified) {
        // A leading asterisk marks unsaved changes, for example "*x.txt - [...] - Editor".
        this.setTitle(modified ? "*" + this.title : this.title);
        this.setModified(modified);
    }
}
