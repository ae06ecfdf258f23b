/*
 * Drives one blame window. The constructor reads the diff preferences into the three highlight
 * flags, configures a BlameModel and builds the views that do not need widgets. createControl then
 * builds the SWT tree of sashes, card decks, text views and tabs, creates the background loaders
 * and registers listeners on the EventRouter, so that model events re-run updateViews and the
 * layout. openFile resolves a commit off the SWT thread, then retargets the model on the display
 * thread, and the events that follow refresh the views. The setters, release and the event
 * handlers use fields that only createControl assigns, so createControl must run before any of
 * them.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameFrame implements LayoutOrientation {

    /**
     * Used only by openFile, to log a GitException before it is reported to the user.
     */
    private final static Logger2 log = Log.getLogger("deepgit.frame");

    private final ApplicationContext context;

    /**
     * One router is shared with the model and the navigation pane. createControl subscribes to
     * model topics on it, and the setters below publish their own topic names on it.
     */
    final EventRouter events;
    /**
     * Passed to the navigation pane, every loader, the repository checker and the exception
     * reporter, so they all act on the same shell.
     */
    final ShellScope host;

    private final SpacerPanelFactory hintPanel;

    private final NavigationPane navigation;
    private final OriginCandidatesView summaryView;
    private final Dispatcher notifier;
    private final BlameNavigationHistory logView;
    private final CursorManager trace;
    /**
     * Created first in the constructor because the model, the history view, both header panels and
     * both compare panels take it as an argument.
     */
    private final SessionRegistry eventHub;

    private final OriginHeaderPanel revisionPaths;

    /**
     * Built from the diff preferences and shared by the navigation pane and the blame text view.
     */
    private final BranchSelectionModel displayOptions;

    private final BlameCommitFilesView detailView;
    /**
     * Central state for the window. Every view reads from it, and every retarget goes through
     * setBlameTarget.
     */
    final BlameModel model;

    /**
     * Compare settings shared by the model and by both compare panels: alphanumeric word diff,
     * with inner-line changes left untrimmed.
     */
    private final ComparePreferences styleOptions;

    /**
     * Created in the constructor, before the two header panels that receive it. It is also
     * subscribed to "frame-layout-changed", so that a change of orientation lays out every panel
     * again.
     */
    private final PanelLayoutGroup layoutListener;

    private final BlameInfoPanel revisionSelector;

    /**
     * Each of these three flags mirrors one DiffPreferences value. Its setter writes the value
     * back to the preferences and pushes it into one widget.
     */
    private boolean showLineNumbers;
    private boolean highlightBlameChanges;
    private boolean highlightOriginChanges;

    /**
     * Holds the top sash and the main deck. Its ratio is restored from the layout preferences and
     * saved back when the sash is disposed.
     */
    private SashComposite rootSash;
    private Composite root;

    // views of blame model perspectives

    public OriginCompareView getOriginsPanel() {
        return originsPanel;
    }

    public CommitCompareView getLogPanel() {
        return logPanel;
    }

    private OriginCompareView originsPanel;
    CommitCompareView logPanel;

    private BlameMatchPopup footer;
    private StatusBar statusBar;

    /**
     * Its orientation is the frame's layout orientation. isHorizontalLayout reads it, so that
     * method fails until createControl has run.
     */
    private DualSashComposite horizontalSplit;
    private DualSashComposite innerSplit;

    /**
     * The "go deeper" button in the blame view's grid. updateActionLabel rewrites its text on
     * data, view and origin-progress events.
     */
    private DoubleOrigin blameAction;

    private ControlBuilder tabFolder;
    private NavigationTab navigationTab;
    private BlameLayoutController refreshController;
    private Font font;

    private CompositeGroup keyBindings;
    /**
     * These five loaders all run on the context executor. clearLoaders stops or cancels them as a
     * group, and updateViews restarts them.
     */
    private BlameRunner blameLoader;
    private OriginUpdater summaryLoader;
    private ContentUpdater originLoader;
    private FilesPopulator detailLoader;
    private ContentCompareUpdater originsLoader;
    private LineHistoryView lineHistoryView;
    private ColorPalette colorScheme;
    private ConflictColors fontSet;
    private BlameTextView blameView;
    private BlameOriginView originView;

    /**
     * Nesting depth of view updates; listeners skip their work while it is positive.
     */

    private int suspendDepth;
    /**
     * Set by release. From then on updateViews returns at once, so a late model event cannot touch
     * disposed widgets.
     */
    private boolean disposed;

    /**
     * Only non-widget state is prepared here. The router and registry come first because almost
     * every object created later takes them, and the model options are copied from the preferences
     * last.
     */
    public BlameFrame(@NotNull ApplicationContext context, @Nullable Charset charset, @NotNull ShellScope host) {
        this.events = new EventRouter();
        this.eventHub = new SessionRegistry();

        // The build info provider is validated before any other state is set up.
        BuildInfoProvider.validate(context.getBuildInfoProvider());

        this.context = context;
        this.host = host;

        final DiffPreferences prefs = context.getDiffPreferences();
        this.showLineNumbers = prefs.isShowLineNumbers();

        this.highlightBlameChanges = prefs.isHighlightBlameChanges();
        this.highlightOriginChanges = prefs.isHighlightOriginChanges();

        this.styleOptions = new ComparePreferences();
        this.styleOptions.setInnerLineComparisonType(WordDiffMode.ALPHA_NUMERIC);
        this.styleOptions.setTrimInnerLineChanges(false);

        this.trace = new CursorManager("frame");

        final DateFormatFactory dateFormatFactory = context.getDateFormatFactory();
        this.model = new BlameModel(eventHub, events, dateFormatFactory, this.styleOptions);
        // An explicit charset always wins. Without one, the preferences charset is used only if a
        // preferences encoding is set, and otherwise the model gets null. For example, a null
        // argument with encoding set uses prefs.getCharset(); a null argument with no encoding
        // gives null.
        this.model.setCharset(charset == null ? prefs.getEncoding() != null ? prefs.getCharset() : null : charset);
        this.model.setPreferSimpleBlamePerspective(prefs.isPreferSimpleBlamePerspective());
        this.model.setLineHistoryVisible(prefs.isLineHistoryVisible());

        // The simple-perspective preference chooses the starting view kind: blame when it is set,
        // and blameOrigin otherwise.
        this.model.setViewKind(prefs.isPreferSimpleBlamePerspective() ? BlameViewKind.blame : BlameViewKind.blameOrigin);

        this.hintPanel = new SpacerPanelFactory();

        this.notifier = context.getNotificationService().createSource("deepgit");

        final TextDisplaySettings editorSettings = TextDisplaySettings.copyOf(context.getEditorSettings());
        this.displayOptions = new BranchSelectionModel(prefs);

        this.navigation = new NavigationPane(this.model, this.displayOptions, context, this.events, this.trace, host);
        this.logView = new BlameNavigationHistory(this.model, this.eventHub, dateFormatFactory);
        this.detailView = new BlameCommitFilesView(this.model, context.getEditorPair().getSecond(), context.getPreferences(), context.getChangeNotifier());

        this.summaryView = new OriginCandidatesView(this.model, context.getEditorPair().getSecond(), context.getPreferences(), context.getChangeNotifier());

        editorSettings.setShowLineNumbers(true);
        final GravatarCache gravatarCache = context.getGravatarCache();
        // Must come before the two panels below, which take the layout group as a constructor
        // argument.
        this.layoutListener = createLayoutListener();

        this.revisionSelector = new BlameInfoPanel(this.model, gravatarCache, dateFormatFactory, this.layoutListener,
            this.eventHub, this.trace);
        this.revisionPaths = new OriginHeaderPanel(this.model, gravatarCache, dateFormatFactory, this.layoutListener,
            this.eventHub, this.trace);

        this.model.setFollowRenames(prefs.isFollowRenames());
        this.model.setCopyMode(Blame.copyDetectionMode(prefs.isFollowInsignificantMerges()));
        this.model.setIgnoreWhitespace(prefs.isIgnoreWhitespaceOnlyChanges());
        this.model.setExtendLineToBlock(prefs.isExtendLineToBlock());
        this.model.setOptimizeCreationOrigins(prefs.isOptimizeCreationOrigins());
    }

    @Override
    public boolean isHorizontalLayout() {
        return this.horizontalSplit.getOrientation() == SWT.HORIZONTAL;
    }

    /**
     * Nothing happens if the orientation is unchanged. Otherwise the sash is flipped, the choice
     * is persisted, and "frame-layout-changed" makes the layout group lay out all panels again.
     */
    public void setHorizontalLayout(boolean horizontalLayout) {
        if (horizontalLayout == isHorizontalLayout()) return;
        this.horizontalSplit.setOrientation(horizontalLayout ? SWT.HORIZONTAL : SWT.VERTICAL);
        final LayoutPreferences layoutPreferences = this.context.getLayoutPreferences();
        layoutPreferences.setFrameHorizontalLayout(horizontalLayout);
        this.events.publish("frame-layout-changed");
    }

    public @NotNull
    EventRouter getEvents() {
        return this.events;
    }

    public boolean isShowLineNumbers() {
        return this.showLineNumbers;
    }

    /**
     * Unchanged values are ignored, so no event is published for them. A change is persisted,
     * passed to the key bindings' wrapping setting, and announced as "show-line-numbers".
     */
    public void setShowLineNumbers(boolean showLineNumbers) {
        if (this.showLineNumbers == showLineNumbers) return;
        this.showLineNumbers = showLineNumbers;
        this.context.getDiffPreferences().setShowLineNumbers(showLineNumbers);
        this.keyBindings.setWrapping(showLineNumbers);
        this.events.publish("show-line-numbers");
    }

    public boolean isHighlightBlameChanges() {
        return this.highlightBlameChanges;
    }

    /**
     * Same pattern as the line-number setter: an unchanged value does nothing, while a change is
     * persisted, toggles the blame view's detail display and publishes "highlight-blame-changes".
     */
    public void setHighlightBlameChanges(boolean highlightBlameChanges) {
        if (this.highlightBlameChanges == highlightBlameChanges) return;
        this.highlightBlameChanges = highlightBlameChanges;
        this.context.getDiffPreferences().setHighlightBlameChanges(highlightBlameChanges);
        this.blameView.setShowDetails(highlightBlameChanges);
        this.events.publish("highlight-blame-changes");
    }

    public boolean isHighlightOriginChanges() {
        return this.highlightOriginChanges;
    }

    /**
     * An unchanged value does nothing. A change is persisted, switches the origin view's filtering
     * and publishes "highlight-origin-changes".
     */
    public void setHighlightOriginChanges(boolean highlightOriginChanges) {
        if (this.highlightOriginChanges == highlightOriginChanges) return;
        this.highlightOriginChanges = highlightOriginChanges;
        this.context.getDiffPreferences().setHighlightOriginChanges(highlightOriginChanges);
        this.originView.setFiltered(highlightOriginChanges);
        this.events.publish("highlight-origin-changes");
    }

    public void checkRegistration() {
        // The blame view is refreshed on every call, even when no reminder is shown.
        this.blameView.refresh();

        final RegisterCommands registerCommands = this.context.getRegisterCommands();
        if (registerCommands == null) return;

        final BuildInfoProvider buildInfoProvider = this.context.getBuildInfoProvider();
        // A reminder is built only when register commands exist and the build info provider has no
        // info. In that case the provider's extra must be non-null, or requireNotNull throws.
        if (buildInfoProvider.getInfo() != null) return;

        int days = EvaluationReminder.daysUntil(Assertions.requireNotNull(buildInfoProvider.getExtra()).getValidUntil());
        final RegisterNotification notification = new RegisterNotification(this,
            "registration-reminder", null,
            "Register DeepGit " + DeepGitBuildInfo.getInstance().getDownloadUrl() + " now!", Severity.INFO,
            this.notifier,
            true, context.getNotificationService(), days, registerCommands
        );
        context.getNotificationService().publish(notification);
    }

    /**
     * The loaders are stopped before any widget is disposed, so no background result is delivered
     * to a dead view. The shared font is cleared from each view and from the footer preview before
     * the font itself is disposed.
     */
    public final void release() {
        clearLoaders();
        this.footer.dispose();
        this.navigation.dispose();
        this.notifier.dispose();

        this.blameView.setFont(null);
        this.lineHistoryView.setFont(null);
        this.originView.setFont(null);

        this.footer.setPreviewFont(null);

        this.keyBindings.dispose();
        this.font.dispose();

        disposed = true;
    }

    /**
     * Builds the whole widget tree under parent and returns the outer panel. It also creates the
     * loaders and the model listeners, and its final refreshAll brings every view into line with
     * the current model.
     */
    public final Composite createControl(@NotNull Composite parent,
                                         @Nullable Action navigatorAction,
                                         @NotNull MenuFactory menuFactory,
                                         @NotNull ManagerProvider managerProvider) {
        final Composite panel = WidgetFactory.createPanel(parent);
        root = WidgetFactory.createPanel(panel);
        // The outer panel's only child is root. Root's grid holds the top sash, the notification
        // view and the hint panel.
        panel.setLayout(new SingleControlLayout(root));
        rootSash = WidgetFactory.createContainer(root);

        rootSash.setRatio(this.context.getLayoutPreferences().getMainSplitPaneResizeWeight());
        rootSash.addDisposeListener(event -> context.getLayoutPreferences().setMainSplitPaneResizeWeight(rootSash.getRatio()));

        // The first child of the top sash is a horizontal split at 0.5. It holds the tab folder
        // with the Navigation tab and the deck of detail and summary views.
        final DualSashComposite h = new DualSashComposite(rootSash, SWT.HORIZONTAL|SWT.SMOOTH);
        h.setRatio(0.5);

        Sizes.setHint(h, new Point(100, 200));


        /* Main deck */

        final CardPanel mainDeck = new CardPanel(rootSash);
        Sizes.setHint(mainDeck, new Point(100, 200));

        final int mainSplitMode = SWT.SMOOTH;
        // The orientation comes from the saved layout preference. The ratio is restored from the
        // preferences here and written back when the split is disposed.
        this.horizontalSplit = new DualSashComposite(
            mainDeck, (this.context.getLayoutPreferences().isFrameHorizontalLayout() ? SWT.HORIZONTAL : SWT.VERTICAL) | mainSplitMode);
        this.horizontalSplit.setRatio(this.context.getLayoutPreferences().getTextSplitPaneResizeWeight());
        this.horizontalSplit.addDisposeListener(event -> {
            final double ratio = horizontalSplit.getRatio();
            context.getLayoutPreferences().setTextSplitPaneResizeWeight(ratio);
        });

        // A vertical split inside the text split, with 80% given to the blame view and the rest to
        // the line-history view. The origin view's panel is the text split's second child.
        this.innerSplit = new DualSashComposite(this.horizontalSplit, SWT.VERTICAL|mainSplitMode);
        this.innerSplit.setRatio(0.8);

        /*
         * Fonts and colors
         */
        colorScheme =
            createColorScheme((ConflictColorSettings) this.context.getUndoEvent().getColorsSupplier().get(), parent);
        fontSet = this.context.getCompareExecutorContext().createFor(parent.getDisplay());

        // One font is shared by the blame, line-history and origin views and by the footer
        // preview. release disposes it after clearing it from each of them.
        this.font = new FontPreference().createFont(panel.getDisplay());

        final Preferences prefs = this.context.getPreferences();

        /*
         * Blame view
         */
        final InlineHelpPanel blameHelpPanel =
            InlineHelpViews.createPanel(
                this.innerSplit,
                getBlameHelpText(),
                "q.inlinehelp.blameView.visible", prefs, this.context.getChangeNotifier());
        this.blameView = BlameTextView.create(
            blameHelpPanel.getWrapper(),
            colorScheme,
            this.displayOptions,
            this.context.getDateFormatFactory(),
            fontSet
        );
        // The blame view is read-only and has no text selection. Its line selection follows
        // showLineNumbers, and its detail display follows highlightBlameChanges.
        this.blameView.setSelectionMode(TextSelectionMode.NONE);

        this.blameView.setFont(this.font);
        this.blameView.setLineSelectionEnabled(this.showLineNumbers);
        this.blameView.setShowDetails(this.highlightBlameChanges);

        // Events from the text are routed through the line-sync listener, which retargets the
        // model on the entry that was chosen.
        this.blameView.setTextStyle(createLineSyncListener(this.model));

        // One contributor serves both the text menu and the row menu, and each adds Copy ID and
        // Copy Details for the selection.
        final ChangeItemMenuContributor menuContributor = createContextMenu();
        this.blameView.attachContextMenu(menuContributor);
        this.blameView.attachRowMenu(menuContributor);

        this.blameView.setEditable(false);

        /*
         * Line history
         */
        final InlineHelpPanel lineHistoryViewHelpPanel =
            InlineHelpViews.createPanel(
                this.innerSplit,
                getLineHistoryHelpText(),
                "q.inlinehelp.lineHistoryView.visible", prefs, this.context.getChangeNotifier());
        this.lineHistoryView = LineHistoryView.create(
            lineHistoryViewHelpPanel.getWrapper(),
            colorScheme,
            fontSet
        );
        this.lineHistoryView.setSelectionMode(TextSelectionMode.NONE);
        this.lineHistoryView.setFont(this.font);

        this.lineHistoryView.setContent(createLineSyncListener(this.model));

        this.lineHistoryView.setEditable(false);
        // The line-history panel starts shown or hidden according to the model's line-history
        // flag.
        lineHistoryViewHelpPanel.getContainer().setVisible(this.model.isLineHistoryVisible());

        /**
         * Origin view
         */

        final InlineHelpPanel originViewHelpPanel = InlineHelpViews.createPanel(
            this.horizontalSplit,
            getOriginHelpText(),
            "q.inlinehelp.originView.visible", prefs, this.context.getChangeNotifier());

        this.originView = new BlameOriginView(
            originViewHelpPanel.getWrapper(),
            colorScheme,
            fontSet);
        this.originView.setSelectionMode(TextSelectionMode.NONE);

        this.originView.setFont(this.font);

        // Follow-cursor is seeded from showLineNumbers and filtering from highlightOriginChanges.
        // Later changes to highlightOriginChanges reach this view only through its setter.
        this.originView.setFollowCursor(this.showLineNumbers);
        this.originView.setFiltered(this.highlightOriginChanges);

        // The origins compare control is a card of the main deck by itself. The log control is
        // wrapped in its own group so that a plain Blame button can sit beside it.
        this.originsPanel = new OriginCompareView(this.styleOptions, this.context.getCompareExecutorContext(), this.context.getGravatarCache(), this.context.getDateFormatFactory(), prefs,
            this.context.getChangeNotifier(), this.eventHub, this.trace);
        final Control originsControl = this.originsPanel.createControl(mainDeck);

        this.logPanel = new CommitCompareView(this.styleOptions, this.context.getCompareExecutorContext(), this.context.getGravatarCache(), this.context.getDateFormatFactory(), prefs,
            this.context.getChangeNotifier(), this.eventHub, this.trace);
        final Composite logGroup = WidgetFactory.createPanel(mainDeck);
        final Control logControl = this.logPanel.createControl(logGroup);

        this.keyBindings = new CompositeGroup(this, this.context);

        // Supplies the left header control of the blame grid and the right header control of the
        // origin grid.
        final DualFieldPanel eventListeners = new DualFieldPanel(
            navigatorAction, menuFactory, managerProvider, this.blameView, this.originView, this.logView);

        // assemble navigation tab

        this.tabFolder = ControlBuilder.create(h);

        this.navigationTab = this.tabFolder.addNamedPage("Navigation");
        final InlineHelpPanel navigationHintPanel =
            InlineHelpViews.createPanel(
                this.navigationTab.getPage(),
                getLogHelpText(),
                "q.inlinehelp.navigationTab.visible", prefs, this.context.getChangeNotifier());
        final GridBuilder navigationGrid = GridBuilder.create(navigationHintPanel.getWrapper());
        navigationGrid.addFillColumn();
        navigationGrid.addFillRow();
        navigationGrid.add(this.navigation.createControl(navigationHintPanel.getWrapper()), 0, 0);

        Sizes.setHint(navigationHintPanel.getContainer(), new Point(200, 150));

        // The navigation context menu gets the selection handler, which by default adds no items.
        this.navigation.fillContextMenu(createSelectionHandler());

        /* Detail and summary deck */

        final CardPanel summaryDeck = new CardPanel(h);
        final Control detailViewControl = this.detailView.createControl(summaryDeck);

        final Control summaryViewControl = this.summaryView.createControl(summaryDeck);
        Sizes.setHint(summaryDeck, new Point(200, 150));

        /* Assemble blame tab */

        final GridBuilder blameGrid = GridBuilder.create(blameHelpPanel.getWrapper());
        blameGrid.addLeftColumn();
        blameGrid.addFillColumn();
        blameGrid.addRightColumn();
        blameGrid.addMiddleColumn();
        blameGrid.addColumn();
        final int pathRow = blameGrid.addHeaderRow();
        blameGrid.add(this.revisionSelector.createControl(blameHelpPanel.getWrapper()), pathRow, 1);
        blameGrid.add(eventListeners.createLeftControl(blameHelpPanel.getWrapper()), pathRow, 2);

        // One navigation action is shared by the blame action button and the footer popup.
        final GoDeeperAction nav = new GoDeeperAction(this.model);
        blameGrid.addSpacing();
        blameGrid.add(this.blameView.getComposite(), blameGrid.addFillRow(), 0, 1, 3);
        this.blameAction = createBlameAction(nav, blameHelpPanel.getWrapper());
        blameGrid.add(this.blameAction.getControl(), 0, 4, 3, 1, Alignment.FILL, Alignment.FILL);
        Sizes.setHint(blameHelpPanel.getContainer(), new Point(200, 100));

        final GridBuilder lineHistoryGrid = GridBuilder.create(lineHistoryViewHelpPanel.getWrapper());
        lineHistoryGrid.addLeftColumn();
        lineHistoryGrid.addFillColumn();
        // A one-line styled text labelled "Line History" serves as the header of the line-history
        // panel.
        final StyledText lineHistoryRuler = BlameInfoPanel.createTextView(lineHistoryViewHelpPanel.getWrapper());
        final StyledTextBuilder textStyler = new StyledTextBuilder();
        textStyler.setLabel("Line History");
        textStyler.applyTo(lineHistoryRuler);
        lineHistoryGrid.add(lineHistoryRuler, lineHistoryGrid.addRow(), 1);
        lineHistoryGrid.addSpacing();

        lineHistoryGrid.add(this.lineHistoryView.getComposite(), lineHistoryGrid.addFillRow(), 0, 1, 2);
        Sizes.setHint(lineHistoryViewHelpPanel.getContainer(), new Point(100, 100));

        final GridBuilder originViewGrid = GridBuilder.create(originViewHelpPanel.getWrapper());
        originViewGrid.addFillColumn();
        originViewGrid.addRightColumn();
        originViewGrid.add(this.revisionPaths.createControl(originViewHelpPanel.getWrapper()), originViewGrid.addHeaderRow(), 0);
        originViewGrid.add(eventListeners.createRightControl(originViewHelpPanel.getWrapper()), originViewGrid.getCurrentRow(), 1);
        originViewGrid.addSpacing();
        originViewGrid.add(this.originView.getComposite(), originViewGrid.addFillRow(), 0, 1, 2);
        Sizes.setHint(originViewHelpPanel.getContainer(), new Point(200, 100));

        final GridBuilder logGrid = GridBuilder.create(logGroup);
        logGrid.addFillColumn();
        logGrid.addColumn();
        logGrid.add(logControl, logGrid.addFillRow(), 0, Alignment.FILL, Alignment.FILL);
        // The log group gets a second, plain "Blame" action built on BlameCommitAction instead of
        // the shared navigation action.
        logGrid.add(createBlameAction(logGroup).getControl(), logGrid.getCurrentRow(), 1, Alignment.FILL, Alignment.FILL);


        /* Layout root pane */

        final GridBuilder gc = GridBuilder.create(root);
        gc.addFillColumn();

        // On macOS an extra spacing row is inserted above the top sash.
        if (Platform2.isMacOs()) {
            gc.addSpacing();
        }

        gc.add(rootSash, gc.addFillRow(), 0);

        // The notification view shares the sash's grid row and is aligned to the end on both axes.
        final Control infoComposite2 = NotificationViewFactory.create(this.notifier, this.context.getNotificationService(),
            this.root);
        gc.add(infoComposite2, gc.getCurrentRow(), 0, Alignment.END, Alignment.END);

        gc.add(this.hintPanel.create(root), gc.addRow(), 0);

        // Built after the blame view exists because it needs the view's underlying widget. It gets
        // a separate compare font set for the same display.
        this.footer = new BlameMatchPopup(nav, panel, this.blameView.getView(), colorScheme, this.context.getUndoEvent().getActions(),
            this.context.getCompareExecutorContext().createFor(parent.getDisplay()));
        this.footer.setPreviewFont(this.font);

        this.blameView.addCaretListener((anchorLine, line, column) -> {
            // Caret moves that happen while updateViews is running are ignored, because
            // updateViews calls syncSelectedLine itself once its bracket ends.
            if (this.suspendDepth > 0) return;
            syncSelectedLine();
        });

        // The layout controller is given every deck, split and card control, so it can show the
        // ones that fit the model's view kind.
        this.refreshController = new BlameLayoutController(this.model,
            this.navigation, blameView,
            this.lineHistoryView, this.originView,
            this.logPanel, this.originsPanel,
            this.summaryView,
            h, this.horizontalSplit, this.innerSplit,
            summaryDeck, detailViewControl, summaryViewControl,
            mainDeck, logGroup, originsControl,
            originViewHelpPanel,
            this.footer,
            this.keyBindings);

        // assemble loaders

        final Executor executor = this.context.getExecutor();

        // Each loader fills one view from the model. Two of them, the content updater and the
        // compare updater, both write into the origin view.
        this.blameLoader = new BlameRunner(this.model, this.context, executor, this.blameView, this.events, this.eventHub,
            this.context.getNotificationService(),
            this.notifier,
            host);
        this.summaryLoader = new OriginUpdater(this.model, this.context, executor, this.summaryView, host);
        this.originLoader = new ContentUpdater(this.model, this.context, executor, this.originView, host);
        this.detailLoader = new FilesPopulator(this.model, this.context, executor, this.detailView, host);

        this.originsLoader = new ContentCompareUpdater(this.model, this.context, executor, this.originView, host);

        this.statusBar = new StatusBar();


        // listen to model

        this.events.register(e1 -> {
            if (this.suspendDepth > 0) return;
            updateViews(false);
        }, "model-data-changed", "model-options-changed");
        this.events.register(e -> refreshAll(), "model-view-changed");
        this.events.register(e -> updateActionLabel(this.model),
            "model-data-changed", "model-view-changed");
        this.events.register(e -> onOriginProgressChanged(), "model-origin-progress-changed");

        this.events.register(e -> updateNavigationTitle(), "blame-progress-changed");

        // Runs after every listener is registered, so the first display matches the model's
        // initial state.
        refreshAll();

        return panel;
    }

    public final ShellScope getHost() {
        return this.host;
    }

    /* Opens file and optionally locates coordinates */
    public void openFile(@NotNull Path filePath, @NotNull FsPath fileName, @Nullable Sha1Digest head,
                         @Nullable Integer line) {
        DisplayManager.checkNotSwtThread();
        final FilePath location = new FilePath(filePath);
        final Sha1Digest commit;
        final AnchoredRef anchor;
        // The file session is closed by try-with-resources, both after success and after an early
        // return.
        try (final FileSession session = new FileSession(location, this.context, this.context.createChecker(location.getRootPath(), this.host))) {
            try {
                final FileContent content = session.getContent();
                NodeCacheRegistry.getInstance().getCommitIndex(content.getRepository().getLayout());
                // A null head falls back to the head that the file content requires.
                commit = head != null ?
                    head : content.requireHead();
                anchor = Blame.initBlame(location,
                    new CheckoutParams(commit, fileName),
                    null,
                    session.getContent().getRepository());
            } catch (GitException exception) {
                // On a GitException the error is logged and reported, and the method returns
                // before the model is touched.
                log.error(exception.getMessage(), exception);

                ExceptionReporter.report(exception, false, this.host);
                return;
            }
        }

        DisplayManager.syncExec(() -> {
            // The loaders are cancelled before the model is retargeted, so that results from the
            // previous file are not applied to the new one. The third argument is true exactly
            // when no line was given.
            clearLoaders();
            this.model.setFileContents(commit);
            this.model.setBlameTarget(anchor, line, line == null, true);
        }, this.root);
    }

    // Accessors

    public BranchSelectionModel getDisplayOptions() {
        return this.displayOptions;
    }

    public BlameModel getModel() {
        return this.model;
    }

    public BlameTextView getBlameView() {
        return this.blameView;
    }

    public BlameOriginView getOriginView() {
        return this.originView;
    }

    public BlameNavigationHistory getLogView() {
        return this.logView;
    }

    public CompositeGroup getKeyBindings() {
        return this.keyBindings;
    }

    // Updating views

    public final String getTitle(boolean short_) {
        final AnchoredRef repository =
            this.model.getBlameTarget();
        return buildTitle(short_, repository);
    }

    /**
     * Builds the title. With a target it starts "[rootDirName] stateName - AppName", and the short
     * form stops there. The long form adds the build description, then either the preview expiry
     * or the evaluation end, each formatted as a full month name and day in the US locale.
     */
    protected String buildTitle(boolean alwaysShort, @Nullable AnchoredRef repository) {

        final StringBuilder s = new StringBuilder();
        if (repository != null) {
            final WorkflowPath anchor = repository.getAnchor();
            s.append("[");
            s.append(anchor.getTask().getRootPath().getFileName());
            s.append("] ");
            s.append(anchor.getState().getName());
            s.append(" - ");
        }

        s.append(AppInfo2.getAppName());
        if (alwaysShort) return s.toString();

        s.append(" ");
        s.append(
            DeepGitBuildInfo.getInstance().getDescription2()
        );
        final DeepGitBuildInfo deepGitBuildInfo = DeepGitBuildInfo.getInstance();
        final boolean hideBetaExpirationDate =
            SystemProperties.getBoolean("hideBetaExpirationDate", false);
        final Date expirationDate = deepGitBuildInfo.getExpirationDate();
        final Evaluation extra = context.getBuildInfoProvider().getExtra();
        // The preview expiry takes precedence. Setting the system property hideBetaExpirationDate
        // suppresses it, and then the evaluation date is shown if an evaluation exists.
        if (expirationDate != null && !hideBetaExpirationDate) {
            s.append(" Preview (expires on ");
            s.append(new SimpleDateFormat("MMMM d", Locale.US).format(expirationDate));
            s.append(")");
        } else if (extra != null) {
            s.append(" Evaluation until ");
            s.append(new SimpleDateFormat("MMMM d", Locale.US).format(extra.getValidUntil()));
        }

        return s.toString();
    }

    // Implementation

    protected ChangeItemMenuContributor createContextMenu() {

        return (m, sel) -> {
          m.add(createCopyIdAction(sel));
          m.add(createCopyDetailsAction(sel));
        };
    }

    protected FileRevisionMenuContributor createSelectionHandler() {
        return (m, selection) -> {
        };
    }

    /**
     * Updates the views first and then the layout, so that the layout controller sees the current
     * view kind.
     */
    private void refreshAll() {
        updateViews(false);

        this.refreshController.updateLayout();
    }


    /**
     * With models true every view is updated. Otherwise only the views of the current kind are:
     * blame updates blame and line history, blameOrigin adds the origin view, origins updates the
     * origins panel, and log and diff update the log panel.
     */
    private void updateViews(boolean models) {
        if (this.disposed) return;

        // The model bracket and the suspend counter are undone in finally, so an exception cannot
        // leave the listeners muted.
        this.model.beginUpdate();
        this.suspendDepth++;
        try {
            this.blameLoader.startBlame();

            this.summaryLoader.update();
            this.originLoader.update();
            this.detailLoader.update();

            this.originsLoader.update();

            // The detail and summary views are refreshed on every pass, whatever the view kind.
            this.detailView.updateFromModel(this.model);
            this.summaryView.updateFromModel(this.model);

            final BlameViewKind vd = this.model.getViewKind();
            if (models) {
                this.blameView.updateFromModel(this.model);
                this.lineHistoryView.setModel(this.model);
                this.originView.updateFromModel(this.model, this.blameView);

                this.layoutListener.layoutAll();

                this.originsPanel.onModelChanged(this.model);
                this.logPanel.onModelChanged(this.model);
            } else {
                if (vd == BlameViewKind.blame) {
                    this.blameView.updateFromModel(this.model);
                    this.lineHistoryView.setModel(this.model);
                    this.layoutListener.layoutAll();
                } else if (vd == BlameViewKind.blameOrigin) {
                    this.blameView.updateFromModel(this.model);
                    this.lineHistoryView.setModel(this.model);
                    this.originView.updateFromModel(this.model, this.blameView);

                    this.layoutListener.layoutAll();
                } else if (vd == BlameViewKind.origins) {
                    this.originsPanel.onModelChanged(this.model);
                } else if (vd == BlameViewKind.log) {
                    this.logPanel.onModelChanged(this.model);
                } else if (vd == BlameViewKind.diff) {
                    this.logPanel.onModelChanged(this.model);
                }
            }

            this.statusBar.updateFromModel(this.model);
            this.footer.showBlameMatch(this.model);
        } finally {
            this.suspendDepth--;
            this.model.endUpdate();
        }

        // Runs after the bracket, once the blame view holds the new data, so that the model gets
        // the caret's line.
        syncSelectedLine();

        this.refreshController.requestRefresh();
    }

    private void updateNavigationTitle() {
        // Progress events can arrive after the tab folder is disposed, so the method returns early
        // in that case.
        if (this.tabFolder.isDisposed4()) return;
        final String message = this.blameLoader.getProgressMessage();
        final boolean updating = message != null;
        // For example, a message of "x" gives the title "Navigation (x)" and marks the pane and
        // selector as busy. A null message gives "Navigation" and clears both.
        this.navigationTab.setTitle("Navigation" + (updating ? " (" + message + ")" : ""));
        this.navigation.setActive(updating);
        this.revisionSelector.setInProgress(updating);
    }

    private void onOriginProgressChanged() {
        this.summaryView.updateTitles();
        updateActionLabel(this.model);
    }

    private void updateActionLabel(BlameModel model) {
        // When the action reports isSorted, its label is left alone.
        if (this.blameAction.isSorted()) return;

        final int hunkCount = model.getHunkCount();
        // For example, 3 hunks give "Blame (go deeper) (3 hunks processed)" when the confidence is
        // high or the view kind is not blame. At low confidence in the blame kind they give
        // "Investigate origins (3 hunks processed)". Zero hunks add no suffix.
        final String info = hunkCount > 0 ?
            " (" +
                hunkCount + " hunks processed" +
                ")" : "";
        if (model.getConfidence() == ConfidenceLevel.high || this.model.getViewKind() != BlameViewKind.blame)
            this.blameAction.setLabel("Blame (go deeper)" + info);
        else
            this.blameAction.setLabel("Investigate origins" + info);
    }

    /**
     * Passes the line selected in the blame view to the model
     */
    private void syncSelectedLine() {
        final BlameViewKind vd = this.model.getViewKind();
        if (this.blameView.isReady() && (vd == BlameViewKind.blameOrigin || vd == BlameViewKind.blame)) {
            // The caret position is mapped to a model index. An empty view sets the selection to
            // null rather than to a mapped index.
            final int selectedLine = this.blameView.mapIndex(this.blameView.getPosition());
            this.model.setLineSelection(this.blameView.getItemCount() > 0 ? Integer.valueOf(selectedLine) : null);
        }
    }

    @NotNull
    private DoubleOrigin createBlameAction(Action navigatorAction, Composite displayLock) {
        return new DoubleOrigin(this, "Blame (go deeper)", true, navigatorAction, displayLock);
    }

    @NotNull
    private DoubleOrigin createBlameAction(Composite displayLock) {
        // The plain variant builds its own BlameCommitAction and passes false.
        return new DoubleOrigin(this, "Blame", false, new BlameCommitAction(this), displayLock);
    }

    @NotNull
    private PanelLayoutGroup createLayoutListener() {
        final PanelLayoutGroup layoutGroup = new PanelLayoutGroup(this);
        this.events.register(e -> layoutGroup.layoutAll(), "frame-layout-changed");
        return layoutGroup;
    }

    private Action createCopyIdAction(List sel) {
        return new NameColumnFormatter(this, "Copy ID", sel);
    }

    private Action createCopyDetailsAction(List selection) {
        // Copied details use the date format of the factory's default file-name format.
        final DateFormat format = context.getDateFormatFactory().getDefaultFileName().getDateFormat();
        return new DetailedColumnFormatter(this, "Copy Details", selection, format);
    }

    /**
     * The blame loader is stopped and the other four are cancelled. release and openFile both call
     * this before anything is torn down or retargeted.
     */
    private void clearLoaders() {
        this.blameLoader.stop();
        this.summaryLoader.cancel();
        this.originLoader.cancel();
        this.detailLoader.cancel();
        this.originsLoader.cancel();
    }

    @NotNull
    private static String getLogHelpText() {
        // The help text carries inline markers (*name*, /word/, lines starting with #, and \\/),
        // which are passed to the help panel unchanged.
        return "This view shows the Log for the investigated file and for all previous files you have navigated to. " +
            "For the selected commit, more details will be displayed which depend on the current perspective: \n" +
            "# in the *Blame* perspective the file's content will be displayed in the *Blame* view, \n" +
            "# in the *Diff* perspective the file's modifications will be displayed, \n" +
            "# in the *Log* perspective a summary of all modified files will be displayed in the *Files* view.";
    }

    @NotNull
    private static String getBlameHelpText() {
        final String s = "This view shows the blame for the selected file\\/commit from the *Navigation* tree. When selecting a line " +
            AppInfo2.getAppName() + " will start searching for the origin of this line and show results in the" +
            " *Origin Candidates* view (only available in the *Blame+Origins* perspective). The best origin candidate " +
            "will be selected and highlighted. " +
            AppInfo2.getAppName() + " will follow across line moves and file renames and taking into account the " +
            "line's vicinity, so origin candidates will usually be blocks, not just single lines.";
        return s;
    }

    @NotNull
    private static String getLineHistoryHelpText() {
        return "This view shows how the selected line from the *Blame* view has changed in the past.";
    }

    @NotNull
    private static String getOriginHelpText() {
        return "The *Origin View*: it highlights the selected origin candidate. By invoking *Blame (go deeper)* " +
            "DeepGit will move its /focus/ onto the shown file\\/commit and select the corresponding commit in the *Navigation* view.";
    }

    @NotNull
    private static ColorPalette createColorScheme(ConflictColorSettings cs, Control reference) {
        final Color sameNew = ColorValue.resolve(DeepGitColors.matchInPlace, reference);
        final Color downNew = ColorValue.resolve(DeepGitColors.matchInPlaceBrighter, reference);
        final Color modNew = ColorValue.resolve(DeepGitColors.matchCreation, reference);

        final Color modSelectionNew =cs.getConflictLightColor() ;
        final Color sameSelectionNew =cs.getModifiedLight();
        final Color downSelectionNew =cs.getAddedLight();
        final ThemeAccess th = ThemeAccess.create(() ->cs);
        // Arguments come in groups of three per category, with a final group of four. The first
        // two groups ("same new" and "down new") are identical. Blend factors of 0.8, 1.3 and 1.1
        // give the variants.
        return new ColorPalette(

            sameNew, downNew,
            Colors.blend(sameNew,0.8), // same new
            sameNew, downNew,
            Colors.blend(sameNew,0.8), // down new
            modNew, Colors.blend(modNew,1.3),
            Colors.blend(modNew,0.8), // mod new

            th.conflictColor(false), Colors.blend(modSelectionNew,1.1),
            th.unresolvedColor(), // mod selection

            th.getChangedBackground(false), Colors.blend(sameSelectionNew, 1.1),
            th.getFileNameBackground(), // same selection

            th.getAddedBackground(false), Colors.blend(downSelectionNew, 1.1),
            th.getLineNumberColor(),// down selection

            th.getRemovedBackground(false),th.getLineNumberBackground(),th.getLineNumberBackground(),Colors.NAVY);
    }

    /**
     * Turns a ReviewContext event into a new blame target. Any other event is ignored. If the
     * model has no blame data or no displayed lines, nothing changes.
     */
    private static HyperlinkListener createLineSyncListener(@NotNull BlameModel model) {

        return event -> {
            if ((event instanceof ReviewContext)){
                final ReviewContext parentEvent = (ReviewContext) event;

                final BlameEntry blameEntry = parentEvent.getSource();

                final BlameNode node = parentEvent.getMode();
                final int selectedLine= node.indexOfEntry(blameEntry);
                final BlameBuilder blameBuilder = model.getBlameData();
                final List<TreeItemState> displayedLines = model.getBlameLines();
                if (blameBuilder==null||displayedLines==null) return;
                final int targetRepository=displayedLines.indexOf( parentEvent.getRepository());

                final Integer selectedIndex = model.getLineSelection().getIndex();

                // A null or negative selection index means there is no current line to keep an
                // offset from.
                final TreeItemState line = selectedIndex == null || selectedIndex < 0 ? null : displayedLines.get(selectedIndex);
                final Integer newSelection;
                if (selectedLine>=0){
                    if (line==null||line.getDepth()!=parentEvent.getRepository().getDepth())
                newSelection=selectedLine;
                    else newSelection=selectedLine+(selectedIndex-targetRepository);
                } else newSelection=null;

                // The new target is the blame data's root commit with the node's model root. A
                // null selection sets the third argument to true, and the fourth argument is
                // always false here.
                model.setBlameTarget(new AnchoredRef( blameBuilder.getRootCommit(),node.getModelRoot()),newSelection,newSelection==null,false);
            }
        };
    }
}
