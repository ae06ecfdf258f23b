/*
 * Hosts a two-card comparison display, a unified diff view and a side-by-side pair of DiffViewer
 * panes joined by a ConnectorPanel, and keeps both cards in step with the DiffView held by a
 * ChangesModel. createContent builds the status row with the force-compare link and change
 * summary, and createView builds the cards and wires caret, context-menu, gutter and connector
 * callbacks. rebuild dereferences widgets from both, and setModel only refreshes once the
 * container exists. Each rebuild copies the model's DiffView into the diff field and pushes its
 * lines, side states and change spans to every view, the summary and the connector stripes. The
 * rebuilding flag is shared by rebuild, runAndRestore and the line-change listeners, so caret
 * moves made by this code are not written back into the DiffView.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the header text, result handling, forced comparison and syntax recomputation;
 * everything else is driven from the DiffView that rebuild reads out of the model.
 */
public abstract class DiffPanel {
  /**
   * Gates setIgnoreLineSeparators and resetFlags: neither changes a compare option unless this
   * reads true at the moment of the call.
   */
  private static final BooleanProperty enabledProp = new AutoResetIgnoreWhitespaceOption();
  private static final Logger2 log = Log.getLogger("sc.changesview");

  /**
   * These four keys are defined with labels in populatePreferences, placed in menus by
   * bindMainPreferences, bound to actions in bindAllActions and, except the line-separator key,
   * shown in the status bar by saveState.
   */
  private static final ActionEvent ignoreLineSeparatorsKey = ActionEvent.of("changesView.ignoreLineSeparators");
  private static final ActionEvent compactKey = ActionEvent.of("changesView.compact");
  private static final ActionEvent unifiedKey = ActionEvent.of("changesView.unified");
  private static final ActionEvent sideBySideKey = ActionEvent.of("changesView.sideBySide");

  /**
   * Read by navigate: when focus was outside the container and this is true, the call only moves
   * focus and reports success without jumping to a change.
   */
  private static final BooleanProperty confirmProp = new GotoNextPrevFocusOption();
  /**
   * Runs each Runnable at once on the calling thread; used for actions whose left flag is false
   * and as the fallback when deferredRunner is null.
   */
  protected static final Consumer immediateRunner = (Consumer<Runnable>)runnable -> runnable.run();
  /**
   * Shared with the unified view at creation; setFont disposes whatever font it holds and swaps in
   * null.
   */
  final ObjectHolder fontHolder = new ObjectHolder();
  /**
   * Filled by registerCopyHandlers with one action per ActionEvent; bindAllActions registers every
   * entry, and addCopyItem reads the key stroke of the entry for the key it is given, so that key
   * must be present.
   */
  private final Map actionsByKey = new HashMap();
  /**
   * Fired by switchView through refreshView and handed to the unified, side-by-side and compact
   * mode actions, which share it.
   */
  final Lifecycle refresher = new Lifecycle();
  private final FontProvider colorScheme;
  private final LinkPair optionsHolder;
  final Preferences propertyStore;
  private final CompareExecutorContext viewFactory;
  /**
   * Supplies the labels for the apply entries in both context menus; setEnabled is called on it
   * with the side before labels are read.
   */
  private ApplyLabels findState = new ApplyLabels();
  /**
   * Runs actions whose left flag is true (gutter clicks, connector buttons and menu entries); it
   * starts as immediateRunner and can be replaced with setDeferredRunner.
   */
  private Consumer deferredRunner = immediateRunner;
  private DiffColorScheme colors;
  CardPanel container;
  private Link forceCompareLink;
  private PanelBuilder statusBar;
  private SummaryWriter diffSummary;
  UnifiedDiffView unifiedView;
  DiffViewer leftView;
  ConnectorPanel connectorView;
  DiffViewer rightView;
  SplitDiffPane sideBySideView;
  Control unifiedControl;
  Control sideBySideControl;
  /**
   * Initialised from the "changesView.unified" preference and updated by switchView;
   * switchView(null) uses it to pick the card.
   */
  boolean unifiedPreferred;
  ChangesModel model;
  /**
   * Snapshot of model.getDiff() taken by each rebuild; null means there is nothing to show and
   * most navigation methods return early.
   */
  @Nullable DiffView diff;
  private FocusGroupPanel statusUpdater;
  /**
   * The font this panel currently owns; it is disposed when setFont replaces it.
   */
  @Nullable private Font font;
  /**
   * True while rebuild or runAndRestore update views and carets, so the line-change listeners do
   * not write those positions back into the DiffView.
   */
  private boolean rebuilding;

  @NotNull protected abstract String getHeader();

  /**
   * Does nothing until createFocusGroupPanel has created the panel that displays the title.
   */
  protected void setStatus(final String s) {
    if (statusUpdater != null) {
      statusUpdater.setTitle(s);
    }
  }

  protected abstract void applyResult(@NotNull final DiffResult result);

  protected abstract void forceCompare();

  /**
   * Compares the current contents again with the given syntax.
   */
  protected abstract void applySyntax(@NotNull Language language);

  /**
   * Registers a label for each of the four keys under category s; only the compact key gets an
   * accelerator, using the primary modifier.
   */
  public static void populatePreferences(@Nullable final String s, final NameMapping definitions) {
    definitions.add(DiffPanel.ignoreLineSeparatorsKey, CompareLabels.getIgnoreLineEndingLabel()).setCategory(s);
    definitions.add(DiffPanel.compactKey, EditorStrings.compact()).setCategory(s).setAccelerator(ShortcutKeys.primaryModifier, 46);
    definitions.add(DiffPanel.unifiedKey, "Unified").setCategory(s);
    definitions.add(DiffPanel.sideBySideKey, "Side by Side").setCategory(s);
  }

  public static void bindPreferences(final MenuModel menu, final ActionRegistrar registrar, final ActionNamer namer) {
    menu.addActionItem(CompareActions.previousDiff, namer, registrar).withIcon(CompareIcons.getDiffPreviousIcon(), EditorStrings.previousChange());
    menu.addActionItem(CompareActions.nextDiff, namer, registrar).withIcon(CompareIcons.getDiffNextIcon(), EditorStrings.nextChange());
  }

  /**
   * Builds the options menu: whitespace actions, the line-separator toggle, a separator, syntax
   * and line-number items, then the three layout modes.
   */
  public static void bindMainPreferences(final MenuModel menu, final ActionRegistrar registrar, final ActionNamer namer) {
    CompareActions.addWhitespaceActions(menu, registrar, namer);
    menu.addActionItem(DiffPanel.ignoreLineSeparatorsKey, namer, registrar);
    menu.addSeparator();
    EditorActions.registerSyntaxAndLineNumbers(menu, registrar, namer);
    menu.addActionItem(DiffPanel.compactKey, namer, registrar);
    menu.addActionItem(DiffPanel.unifiedKey, namer, registrar);
    menu.addActionItem(DiffPanel.sideBySideKey, namer, registrar);
  }

  public static void bindViewPreferences(final MenuModel menu, final ActionRegistrar registrar, final ActionNamer namer) {
    EditorActions.registerSearchActions(menu, false, registrar, namer);
  }

  public static void bindLayoutPreferences(final MenuModel menu, final ActionRegistrar registrar, final ActionNamer namer) {
    EditorActions.registerGotoLine(menu, registrar, namer);
  }

  /**
   * The options are wrapped together with an editor; getSecond of the wrapper is later cast back
   * to ComparePreferences, so every settings read goes through optionsHolder.
   */
  protected DiffPanel(final CompareExecutorContext viewFactory, final FontProvider colorScheme, final ComparePreferences options, final Preferences propertyStore) {
    this.viewFactory = viewFactory;
    this.colorScheme = colorScheme;
    this.propertyStore = propertyStore;
    this.optionsHolder = ComparePreferences.wrapInEditor(options);
  }

  protected List getPanels() {
    return Collections.singletonList(SplitDiffPane.caretKey);
  }

  /**
   * Keeps the created panel so setStatus can update its title and ensureFocus can activate it
   * instead of focusing a view directly.
   */
  public FocusGroupPanel createFocusGroupPanel(final String s, final FocusGroup focusGroup) {
    this.statusUpdater = new ChangesFocusGroupPanel(this, s, this.getHeader(), focusGroup);
    return this.statusUpdater;
  }

  @NotNull
  protected final Control createContent(@NotNull final Composite composite) {
    // Builds the status row in the order force-compare link, summary label, status bar; rebuild
    // and saveState later dereference the link, diffSummary and statusBar created here.
    final Composite panel = WidgetFactory.createPanel(composite);
    this.statusBar = PanelBuilder.ofComposite(panel);
    final Label label = new Label(panel, 131072);
    label.setFont(DisplayManager.getDispatcher().getFont());
    // The binding is installed before any text is set; updateSummary later feeds it the three
    // change counts.
    this.diffSummary = new LabelTextBinding(this, label);
    this.diffSummary.install();
    Sizes.initGridData(label);
    label.setText("");
    final LayoutBuilder2 layout = LayoutBuilder2.create(panel);
    layout.add(this.createForceLink(panel));
    layout.add(label);
    layout.add(this.statusBar.getControl());
    return panel;
  }

  protected final Control createView(final Composite composite) {
    // The scheme is stored before the views are built because updateLineColors reads background
    // and stripe colours from it on every rebuild.
    this.colors = this.viewFactory.createColorScheme(composite.getDisplay());
    return this.buildViewContents(this.colors, composite);
  }

  protected Control buildViewContents(final DiffColorScheme scheme, final Composite composite) {
    // Both views are created as children of this card panel; the child order is relied on below.
    this.container = new CardPanel(composite);
    final FontSettings viewport = this.viewFactory.getFontSettings();
    // On a context expansion the caret line is stored first, then the model is widened and
    // refreshed inside runWithSide so the caret line and its pixel position survive the rebuild;
    // diff must be non-null here or the assertion fails.
    this.unifiedView = UnifiedDiffView.create(scheme, viewport, this.fontHolder, this.container, expansion -> {
      Assertions.requireNotNull(this.diff).setLine(SplitDiffPane.caretKey, expansion.caretLine, true);
      this.runWithSide(() -> {
        this.model.expandContext(PaneMode.unified, expansion.start, expansion.end);
        this.refresh();
      }, null);
    });
    // The supplier reads the diff field lazily, so the pane always sees the snapshot from the
    // latest rebuild.
    this.sideBySideView = new ChangesSplitDiffPane(this, true, scheme, () -> this.diff, scheme, viewport);
    this.sideBySideView.setup(this.container);
    this.unifiedView.bindScrollPanes(this);
    // Children are indexed by creation order: the unified view was added before the side-by-side
    // pane, so index 0 is unified and index 1 is side by side.
    final Control[] children = this.container.getChildren();
    this.unifiedControl = children[0];
    this.sideBySideControl = children[1];
    this.unifiedPreferred = this.propertyStore.getBoolean("changesView.unified", false);
    // Shows the preferred card; leftView, rightView and connectorView must be set once
    // sideBySideView.setup has returned, since they are used from here on.
    this.switchView(null);
    // The listener passes null to setFont, which hands null to the views and disposes both the
    // owned font and the one in fontHolder.
    this.container.addListener(12, event -> this.setFont(null));
    // Each caret line change is stored into the DiffView under caretKey for its side; the
    // rebuilding check skips moves made by rebuild and runAndRestore.
    this.leftView.setLineChangeListener(line -> {
      if (this.diff != null && !this.rebuilding) {
        this.diff.setSegment(ComparisonSide.LEFT, SplitDiffPane.caretKey, line, false);
      }
    });
    this.rightView.setLineChangeListener(line -> {
      if (this.diff != null && !this.rebuilding) {
        this.diff.setSegment(ComparisonSide.RIGHT, SplitDiffPane.caretKey, line, false);
      }
    });
    this.unifiedView.setLineChangeListener(line -> {
      if (this.diff != null && !this.rebuilding) {
        this.diff.setLine(SplitDiffPane.caretKey, line, false);
      }
    });
    // Apply actions exist only when a subclass enables editing; with the default false, no gutter
    // source, connector buttons or copy handlers are registered and context menus show only Copy
    // and subclass items.
    final ApplyActions applyActions = this.isEditingEnabled() ? new ApplyActions(this.unifiedView, this.leftView, this.rightView, this) : null;
    this.unifiedView.setCaretHandler((line, position, menu) -> this.buildContextMenu(line, menu, applyActions));
    this.leftView.setCaretHandler((line, position, menu) -> this.buildSideContextMenu(line, true, menu, applyActions));
    this.rightView.setCaretHandler((line, position, menu) -> this.buildSideContextMenu(line, false, menu, applyActions));
    if (applyActions != null) {
      // A gutter click asks for an action for that change and direction; a null result means
      // nothing applies and the click is ignored.
      this.unifiedView.setGutterSource((change, left) -> {
        final Runnable action = applyActions.unifiedBlockSideAction(change, left);
        if (action != null) {
          (left ? this.deferredRunner : DiffPanel.immediateRunner).accept(action);
        }
      });
      // Both endpoints passed by the connector must be the same ChangeSpan, which the assertion
      // checks before the span is turned into an action.
      this.connectorView.addButtonListener((first, second, left) -> {
        final ChangeSpan span = (ChangeSpan)first;
        Assertions.assertTrue(span == (ChangeSpan)second);
        final Runnable action = applyActions.sideBlockAction(span, left);
        if (action != null) {
          (left ? this.deferredRunner : DiffPanel.immediateRunner).accept(action);
        }
      });
      // Must run before bindAllActions iterates actionsByKey, and before any context menu is
      // built, since addCopyItem looks up key strokes there.
      this.registerCopyHandlers(applyActions);
    }
    // Settings and font are applied after all three text views exist, because both methods touch
    // each of them.
    this.applyRenderConfig();
    this.applyColorScheme();
    // On a card switch the new card is scrolled to match the old one: the unified view reveals the
    // stored caret line using the right pane's scroll position, and the side-by-side pane reveals
    // using the unified scroll position.
    this.container.setCardListener(control -> {
      if (this.diff != null) {
        if (control == this.unifiedControl) {
          this.unifiedView.revealLine(this.diff.getModel().indexOfFilter(SplitDiffPane.caretKey), null, Integer.valueOf(this.rightView.getScrollPosition()), null);
        }
        else if (control == this.sideBySideControl) {
          this.sideBySideView.revealLine(null, Integer.valueOf(this.unifiedView.getScrollPosition()));
        }
      }
    });
    return this.container;
  }

  /**
   * Default for the editing switch that decides whether buildViewContents creates apply actions.
   */
  protected boolean isEditingEnabled() {
    return false;
  }

  @NotNull
  protected Composite getContainer() {
    return this.container;
  }

  /**
   * A null control means the preferred card. Switching to the card already shown returns early, so
   * refresher does not fire for a no-op; otherwise the preference follows the shown card and
   * refresher fires.
   */
  protected void switchView(@Nullable final Control control) {
    final Control target = (control != null) ? control : (this.unifiedPreferred ? this.unifiedControl : this.sideBySideControl);
    if (this.container.getCurrentCard() == target) {
      return;
    }
    this.container.showCard(target);
    if (this.hasActiveView()) {
      this.unifiedPreferred = (target == this.unifiedControl);
    }
    this.refreshView();
  }

  protected void setLinePainter(@NotNull final LinePainter linesHolder) {
    this.unifiedView.setLines(linesHolder);
    this.leftView.setViewState(linesHolder);
    this.rightView.setViewState(linesHolder);
  }

  public void bindNavigation(final ActionRegistryImpl binder, final ActionDecorator scope) {
    binder.register(CompareActions.previousDiff, new ToggleFocusOffAction(this), scope);
    binder.register(CompareActions.nextDiff, new ToggleFocusOnAction(this), scope);
  }

  /**
   * When focus is outside, focus is moved first; if confirmProp is true, that counts as the whole
   * navigation. Otherwise the jump goes to the active card, and false is returned with no diff or
   * when neither card is showing.
   */
  public boolean navigate(final boolean b) {
    if (!WidgetUtils.hasFocusInside(this.container)) {
      this.ensureFocus();
      if (DiffPanel.confirmProp.getValueSynchronized()) {
        return true;
      }
    }
    if (this.diff == null) {
      return false;
    }
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      return this.unifiedView.gotoChange(b);
    }
    if (active == this.sideBySideControl) {
      return this.sideBySideView.moveToChange(b);
    }
    return false;
  }

  /**
   * Unlike navigate, moving focus into the panel always counts as handled, and only later calls
   * move between markers.
   */
  protected final boolean navigateOrFocus(final boolean b) {
    if (!WidgetUtils.hasFocusInside(this.container)) {
      this.ensureFocus();
      return true;
    }
    if (this.diff == null) {
      return false;
    }
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      return this.unifiedView.gotoNextMarker(b);
    }
    if (active == this.sideBySideControl) {
      return this.sideBySideView.findAdjacentChange(b);
    }
    return false;
  }

  /**
   * Focus is moved if needed but, unlike the navigation methods, the segment is still applied to
   * the active card in the same call.
   */
  public final void dispatchAction(final TextSegment navigation) {
    if (!WidgetUtils.hasFocusInside(this.container)) {
      this.ensureFocus();
    }
    if (this.diff == null) {
      return;
    }
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      this.unifiedView.gotoMarker(navigation);
    }
    else if (active == this.sideBySideControl) {
      this.sideBySideView.applyChangeOf(navigation);
    }
  }

  protected void ensureFocus() {
    if (this.statusUpdater != null) {
      this.statusUpdater.activate();
    }
    else {
      this.focusActiveView();
    }
  }

  /**
   * The three compare toggles share one runnable that calls applyModel, so flipping any of them
   * recomputes with the current language. Find works on the active card's text through
   * getSelection and gets null while no diff exists. Apply actions gathered in actionsByKey are
   * bound last.
   */
  public void bindAllActions(final ActionRegistryImpl binder, final ActionDecorator scope, final ShellScope shellScope) {
    final ComparePreferences options = (ComparePreferences)this.optionsHolder.getSecond();
    final Runnable runnable = () -> this.applyModel();
    binder.register(CompareActions.ignoreWhitespaces, new IgnoreWhitespaceAction(options, runnable), scope);
    binder.register(CompareActions.ignoreCaseChanges, new BooleanPreferenceToggleAction(options.getIgnoreCaseChanges(), runnable), scope);
    binder.register(DiffPanel.ignoreLineSeparatorsKey, new BooleanPreferenceToggleAction(options.getIgnoreLineSeparators(), runnable), scope);
    binder.register(DiffPanel.unifiedKey, new UnifiedModeAction(this, this.refresher, true), scope);
    binder.register(DiffPanel.sideBySideKey, new SideBySideModeAction(this, this.refresher, true), scope);
    binder.register(DiffPanel.compactKey, new CompactModeAction(this, this.refresher, false), scope);
    binder.register(EditorActions.setSyntaxAction, new ChangesSyntaxAction(this, shellScope), scope);
    final ChangesScrollListener scrollListener = new ChangesScrollListener(this, options.getTextSettings());
    final RefreshChangesAction refreshAction = new RefreshChangesAction(this, options);
    binder.register(EditorActions.viewSettingsAction, CompareOptionsPage.createPage(scrollListener, refreshAction, shellScope), scope);
    binder.register(EditorActions.rememberViewAction, CompareOptionsPage.createEditorPage(this.optionsHolder), scope);
    this.bindNavigation(binder, scope);
    final FindSession findSession = new FindSession(() -> (this.diff != null) ? this.getSelection() : null, this.viewFactory, shellScope);
    this.bindAction(EditorActions.searchFindAction, new CommandAction(this, findSession), binder, scope);
    this.bindAction(EditorActions.searchNextAction, findSession.replaceAction(), binder, scope);
    this.bindAction(EditorActions.searchPreviousAction, findSession.findAction(), binder, scope);
    final ChangesGotoLineAction gotoLineAction = new ChangesGotoLineAction(this, shellScope);
    this.bindAction(EditorActions.gotoLineAction, gotoLineAction, binder, scope);
    for (final Map.Entry entry : (Set<Map.Entry>)this.actionsByKey.entrySet()) {
      this.bindAction((ActionEvent)entry.getKey(), (Action)entry.getValue(), binder, scope);
    }
  }

  /**
   * Fills the status bar with the two layout modes, compact and ignore-whitespace, with separators
   * between groups, then lets the builder add its own items.
   */
  public void saveState(final ActionRegistry actions, final PanelContent builder) {
    this.statusBar.build(items -> {
      items.add(actions.getAction(DiffPanel.unifiedKey));
      items.add(actions.getAction(DiffPanel.sideBySideKey));
      items.addSeparator(false);
      items.add(actions.getAction(DiffPanel.compactKey));
      items.addSeparator(false);
      items.add(actions.getAction(CompareActions.ignoreWhitespaces));
      builder.build(items);
    });
  }

  protected void registerLayout(final CursorManager cursorManager) {
    cursorManager.addControl(this.unifiedView.getTextWidget());
    cursorManager.addControl(this.leftView.getTextWidget());
    cursorManager.addControl(this.rightView.getTextWidget());
    cursorManager.addLayer(this.unifiedView.getCursorManager(), 100, "changesViewParentUnified");
    cursorManager.addControl(this.leftView.getParentControl());
    cursorManager.addControl(this.rightView.getParentControl());
  }

  protected void setFindState(@NotNull final ApplyLabels findState) {
    this.findState = findState;
  }

  protected void setDeferredRunner(@NotNull final Consumer deferredRunner) {
    this.deferredRunner = deferredRunner;
  }

  /**
   * The line-separator option changes only when enabledProp reads true; otherwise the call is
   * ignored.
   */
  protected void setIgnoreLineSeparators(final boolean b) {
    if (DiffPanel.enabledProp.getValueSynchronized()) {
      ((ComparePreferences)this.optionsHolder.getSecond()).getIgnoreLineSeparators().setValue(b);
    }
  }

  /**
   * Clears ignore-whitespace and recomputes only when the option is on and enabledProp allows it,
   * so no recompute happens when nothing changed.
   */
  protected void resetFlags() {
    final ComparePreferences options = (ComparePreferences)this.optionsHolder.getSecond();
    if (options.isIgnoreWhitespaces() && DiffPanel.enabledProp.getValueSynchronized()) {
      options.setIgnoreWhitespaces(false);
      this.applyModel();
    }
  }

  /**
   * Compact mode comes from the "changesView.compact" preference, defaulting to true. Before
   * createView has built the container the model is only stored, and the first display happens on
   * a later refresh.
   */
  protected void setModel(final ChangesModel model) {
    this.model = model;
    model.setCompact(this.propertyStore.getBoolean("changesView.compact", true));
    if (this.container != null) {
      this.refresh();
    }
  }

  protected void refresh() {
    this.rebuild(false);
  }

  /**
   * Must run on the SWT thread. The flag only decides whether the force-compare link is shown when
   * there is no diff; with a diff, visibility follows whether the diff is ready.
   */
  protected void rebuild(final boolean b) {
    DisplayManager.checkSwtThread();
    this.diff = this.model.getDiff();
    // With no diff every view, the summary and the connector are emptied and the status shows only
    // the header.
    if (this.diff == null) {
      this.forceCompareLink.setVisible(b);
      this.unifiedView.clear();
      this.leftView.clear();
      this.rightView.clear();
      this.sideBySideView.setComparison(null);
      this.updateSummary(Collections.emptyList());
      this.connectorView.setConnections(Collections.emptyList());
      this.setStatus(this.getHeader());
      return;
    }
    // The status title is the header followed by whatever text the DiffView appends.
    final StringBuilder sb = new StringBuilder();
    sb.append(this.getHeader());
    this.diff.appendTo(sb);
    this.setStatus(sb.toString());
    this.forceCompareLink.setVisible(!this.diff.isReady());
    // The finally block resets the flag even if a view throws, so the line-change listeners are
    // not left disabled.
    this.rebuilding = true;
    try {
      // A side counts as present when the DiffView has a marker for it; presence is passed to each
      // view and decides the connector width.
      final boolean hasLeft = this.diff.getMarker(ComparisonSide.LEFT) != null;
      final boolean hasRight = this.diff.getMarker(ComparisonSide.RIGHT) != null;
      // The same span list feeds the unified view, both side panes, the summary counts and the
      // connector stripes, so they all describe one set of changes.
      final List list = this.diff.getLines(true);
      final ChangesLineModel lineModel = this.diff.getModel();
      this.unifiedView.showDiff(lineModel, list, hasLeft, hasRight);
      final ChangeLineSource leftSource = this.diff.getSideState(ComparisonSide.LEFT);
      final ChangeLineSource rightSource = this.diff.getSideState(ComparisonSide.RIGHT);
      this.updateSummary(list);
      this.leftView.setModel(leftSource, hasLeft, list);
      this.rightView.setModel(rightSource, hasRight, list);
      this.sideBySideView.setComparison(this.diff);
      this.updateLineColors(leftSource, rightSource, list);
    }
    finally {
      this.rebuilding = false;
    }
  }

  /**
   * PRESERVE keeps the active card's caret line and pixel across the rebuild. The two directional
   * modes also pass true so runAndRestore may take the position from the opposite side. Any other
   * target must be first or last change, which rebuilds and then jumps with offset 0.
   */
  protected void applyPreserveMode(final ScrollTarget target, final boolean b) {
    if (target == ScrollTarget.PRESERVE) {
      this.runWithSide(() -> this.rebuild(b), null);
      return;
    }
    if (target == ScrollTarget.PRESERVE_RIGHT_FROM_LEFT || target == ScrollTarget.PRESERVE_LEFT_FROM_RIGHT) {
      this.runAndRestore(() -> this.rebuild(b), ComparisonSide.of(target == ScrollTarget.PRESERVE_RIGHT_FROM_LEFT), true);
      return;
    }
    Assertions.assertTrue(target == ScrollTarget.TO_FIRST_CHANGE || target == ScrollTarget.TO_LAST_CHANGE);
    this.rebuild(b);
    this.moveToChange(target == ScrollTarget.TO_FIRST_CHANGE, 0);
  }

  protected final void applyModel() {
    // Recomputes with the current language, which picks up the changed compare settings.
    this.applySyntax(this.model.getLanguage());
  }

  /**
   * Same restore as runAndRestore without using the opposite side's position; a null side means
   * the right pane in side-by-side mode.
   */
  protected final void runWithSide(final Runnable runnable, @Nullable final ComparisonSide side) {
    this.runAndRestore(runnable, side, false);
  }

  @NotNull
  protected ComparePreferences getSettings() {
    return (ComparePreferences)this.optionsHolder.getSecond();
  }

  @Nullable
  DiffView getDiff() {
    return this.diff;
  }

  protected void applyColorScheme() {
    final Display display = this.container.getDisplay();
    this.setFont(this.colorScheme.createFont(display));
  }

  protected void runOnUi(final Runnable runnable) {
    DisplayManager.syncExec(runnable, this.container);
  }

  protected void setPainter(final CaretListener listener) {
    this.unifiedView.setCaretListener(listener);
    this.leftView.setCaretListener(listener);
    this.rightView.setCaretListener(listener);
  }

  /**
   * Searches outward from the caret for the nearest row whose data index is not negative and
   * returns that index, or 0 if none is found or there is no diff.
   */
  protected final int findNearestChange() {
    if (this.diff == null) {
      return 0;
    }
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      final int currentLine = this.unifiedView.getCurrentLine();
      final ChangesLineModel lineModel = this.diff.getModel();
      final int lineCount = lineModel.getCount();
      // For each distance i the inner loop tries currentLine - i, then currentLine + i. With 10
      // rows and the caret on 5 the order is 5, 5, 4, 6, 3, 7, 2, 8, 1, 9; with fewer than two
      // rows the loop never runs.
      for (int i = 0; i < lineCount / 2; ++i) {
        for (int j = -1; j < 2; j += 2) {
          final int n = currentLine + i * j;
          if (n >= 0 && n < lineCount) {
            final int sourceLine = lineModel.toDataIndex(n);
            if (sourceLine >= 0) {
              return sourceLine;
            }
            continue;
          }
        }
      }
    }
    else if (active == this.sideBySideControl) {
      // In side-by-side mode the search always uses the right pane's caret and the right side
      // state, whichever pane has focus.
      final int currentLine = this.rightView.getCurrentLine();
      final ChangeLineSource source = this.diff.getSideState(ComparisonSide.RIGHT);
      final int lineCount = source.getCount();
      for (int k = 0; k < lineCount / 2; ++k) {
        for (int l = -1; l < 2; l += 2) {
          final int n2 = currentLine + k * l;
          if (n2 >= 0 && n2 < lineCount) {
            final int sourceLine = source.toDataIndex(n2);
            if (sourceLine >= 0) {
              return sourceLine;
            }
            continue;
          }
        }
      }
    }
    return 0;
  }

  /**
   * Builds the caret's layout cell for one side: the widget bounds without the left margin, the
   * data line, a text offset and a pixel position.
   */
  protected final LayoutCell getCaretInfo(@NotNull final ComparisonSide side) {
    final StyledText textWidget = (side.isLeft() ? this.leftView : this.rightView).getTextWidget();
    final int caretOffset = textWidget.getCaretOffset();
    final int leftMargin = textWidget.getLeftMargin();
    final Rectangle rectangle = WidgetUtils.getAbsoluteBounds(textWidget);
    rectangle.x += leftMargin;
    rectangle.width -= leftMargin;
    final int lineAtOffset = textWidget.getLineAtOffset(caretOffset);
    // Column of the caret within its line, used to extend the text length of the preceding
    // content.
    final int n = caretOffset - textWidget.getOffsetAtLine(lineAtOffset);
    final DiffView diff = this.model.getDiff();
    int n2;
    int n3;
    // With no diff both the data line and text offset are 0, so the pixel below becomes topPixel
    // minus the caret line times line height.
    if (diff != null) {
      final ChangeLineSource source = diff.getSideState(side);
      final int sourceLine = source.toDataIndex(lineAtOffset);
      n2 = sourceLine;
      n3 = ChangesModel.getTextLength(source, lineAtOffset) + n;
    }
    else {
      n2 = (n3 = 0);
    }
    final int n4 = textWidget.getTopPixel() + (n2 - lineAtOffset) * textWidget.getLineHeight();
    return new LayoutCell(n4, n2, n3, rectangle);
  }

  protected final boolean isSideBySideFocused() {
    return this.container.getCurrentCard() == this.sideBySideControl;
  }

  protected final boolean isLeftFocused() {
    return this.sideBySideView.getCurrentView() == this.leftView;
  }

  public final boolean isDisposed() {
    return this.container.isDisposed();
  }

  public final boolean isVisible() {
    return this.container.isVisible();
  }

  /**
   * Hook called at the end of both context menus, after Copy, with the pane the menu came from.
   */
  protected void addMenuItems(@NotNull final DiffView m, final int n, @NotNull final PaneMode z, final MenuBuilder menu) {
  }

  protected void onSideChange(final DiffView m, @NotNull final ComparisonSide side) {
  }

  /**
   * Jumps to the first change when b is true, otherwise the last, passing n through as the reveal
   * offset, then stores the resulting caret line into the DiffView so later restores start there.
   */
  public void moveToChange(final boolean b, final int n) {
    if (this.diff == null) {
      return;
    }
    final List list = this.diff.getLines(true);
    final List lineChanges = this.diff.getModel().getSegments();
    if (list.isEmpty()) {
      Assertions.assertTrue(lineChanges.isEmpty());
      this.diff.setSegment(this.sideBySideView.getActiveSide(), SplitDiffPane.caretKey, 0, false);
      return;
    }
    Assertions.assertTrue(lineChanges.size() > 0);
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      final LineChange change = b ? ((LineChange)CollectionUtils.getFirst(lineChanges)) : ((LineChange)CollectionUtils.getLast(lineChanges));
      this.unifiedView.revealBlock(change, n);
      this.diff.setLine(SplitDiffPane.caretKey, this.unifiedView.getCurrentLine(), false);
    }
    else if (active == this.sideBySideControl) {
      final ChangeSpan span = b ? ((ChangeSpan)CollectionUtils.getFirst(list)) : ((ChangeSpan)CollectionUtils.getLast(list));
      this.sideBySideView.scrollToChange(span, n);
      this.diff.setSegment(this.sideBySideView.getActiveSide(), SplitDiffPane.caretKey, this.sideBySideView.getCurrentView().getCurrentLine(), false);
    }
  }

  protected void clearDiff() {
    this.sideBySideView.setComparison(null);
  }

  /**
   * Gives the action to all three text views so each can attach it, for example its key stroke.
   */
  public void addAction(final Action action) {
    this.unifiedView.applyTheme(action);
    this.leftView.applyTheme(action);
    this.rightView.applyTheme(action);
  }

  /**
   * Runs the given work and puts the caret back on the same stored line at the same vertical
   * pixel, so a rebuild does not make the text jump. When b is true in side-by-side mode the other
   * side's pixel and content hash are kept too. Returns at once when neither card is showing.
   */
  private void runAndRestore(final Runnable runnable, @Nullable final ComparisonSide o, final boolean b) {
    final Control active = this.container.getCurrentCard();
    if (active != this.unifiedControl && active != this.sideBySideControl) {
      return;
    }
    final boolean unified = active == this.unifiedControl;
    // Holds the diff from before the run; the opposite-side line is read from it later, since that
    // position belongs to the old snapshot.
    final DiffView diff = this.diff;
    ComparisonSide side;
    int lineBefore;
    Integer otherPixel;
    BigInteger otherHash;
    StyledText styledText;
    // With no diff there is no stored line, so the line is -1 and only the widget and side are
    // chosen: unified always uses the right side, side by side uses the requested side or right.
    if (this.diff == null) {
      side = unified ? ComparisonSide.RIGHT : ((o != null && o.isLeft()) ? ComparisonSide.LEFT : ComparisonSide.RIGHT);
      otherPixel = null;
      otherHash = null;
      lineBefore = -1;
      styledText = unified ? this.unifiedView.getTextWidget() : (side.isLeft() ? this.leftView : this.rightView).getTextWidget();
    }
    else if (unified) {
      side = ComparisonSide.RIGHT;
      lineBefore = this.diff.getModel().indexOfFilter(SplitDiffPane.caretKey);
      otherPixel = null;
      otherHash = null;
      styledText = this.unifiedView.getTextWidget();
    }
    else {
      side = ((o != null && o.isLeft()) ? ComparisonSide.LEFT : ComparisonSide.RIGHT);
      lineBefore = this.diff.getSideState(side).indexOfFilter(SplitDiffPane.caretKey);
      // Remembers where the other pane's caret line sat on screen and a hash of the other side's
      // content, so it can be detected if that content ends up on this side after the run.
      if (b) {
        final int otherLine = this.diff.getSideState(side.opposite()).indexOfFilter(SplitDiffPane.caretKey);
        otherPixel = (side.isRight() ? this.leftView : this.rightView).getTextWidget().getLinePixel(otherLine);
        otherHash = ChangeLineSource.computeContentHash(this.diff.getSideState(side.opposite()));
      }
      else {
        otherPixel = null;
        otherHash = null;
      }
      styledText = (side.isLeft() ? this.leftView : this.rightView).getTextWidget();
    }
    // Pixel of the caret line before the run; the scroll correction below makes the same line land
    // on this pixel again.
    final int linePixel = styledText.getLinePixel(lineBefore);
    runnable.run();
    final DiffView newDiff = this.diff;
    // If the run left no diff there is nothing to restore and the pane scroll sync is skipped as
    // well.
    if (newDiff == null) {
      return;
    }
    int lineAfter;
    int pixel;
    int lineCountAfter;
    boolean fixedFromOtherSide;
    if (unified) {
      lineAfter = newDiff.getModel().indexOfFilter(SplitDiffPane.caretKey);
      pixel = linePixel;
      lineCountAfter = newDiff.getModel().getCount();
      fixedFromOtherSide = false;
    }
    else if (otherPixel == null || otherHash == null || !Objects.equals(otherHash, ChangeLineSource.computeContentHash(newDiff.getSideState(side)))) {
      lineAfter = newDiff.getSideState(side).indexOfFilter(SplitDiffPane.caretKey);
      pixel = linePixel;
      lineCountAfter = newDiff.getSideState(side).getCount();
      fixedFromOtherSide = false;
    }
    else {
      lineAfter = diff.getSideState(side.opposite()).indexOfFilter(SplitDiffPane.caretKey);
      pixel = otherPixel;
      lineCountAfter = newDiff.getSideState(side.opposite()).getCount();
      fixedFromOtherSide = true;
    }
    this.rebuilding = true;
    try {
      // A negative line leaves caret and scroll alone but still syncs the panes.
      if (lineAfter >= 0) {
        try {
          styledText.setCaretOffset(styledText.getOffsetAtLine(lineAfter));
        }
        catch (IllegalArgumentException ex) {
          // The rethrown exception carries card, lines, line counts and side so a caret offset
          // that does not fit the new text can be traced.
          throw new LocalizedException("unified=" + unified + ";before=" + lineBefore + ";after=" + lineAfter + ";lineCount=" + styledText.getLineCount() + ";side=" + side + ";contentsAfterLineCount=" + lineCountAfter + ";syncFromOtherSide=" + b + ";fixedLineFromOtherSide=" + fixedFromOtherSide);
        }
        final int linePixel2 = styledText.getLinePixel(lineAfter);
        // Example: the line sat at pixel 80, now sits at 200 with top pixel 500; the new top pixel
        // is 620, putting the line back at 80.
        styledText.setTopPixel(styledText.getTopPixel() + linePixel2 - pixel);
      }
    }
    finally {
      this.rebuilding = false;
    }
    // After the caret pane is placed, the other pane is scrolled to follow it.
    this.sideBySideView.syncScroll(side);
  }

  private void onResult(@NotNull final DiffResult result) {
    this.applyResult(result);
  }

  /**
   * The link starts hidden; rebuild shows it while the diff is not ready. A click hides it again
   * and calls forceCompare.
   */
  private Control createForceLink(final Composite composite) {
    this.forceCompareLink = new Link(composite, 0);
    WidgetUtils.initLinkColor(this.forceCompareLink);
    this.forceCompareLink.setText("<a>" + Localization.translateRequired("Force Compare", ComponentKind.label, composite) + "</a>");
    Sizes.initGridData(this.forceCompareLink);
    this.forceCompareLink.setVisible(false);
    this.forceCompareLink.addListener(13, event -> {
      DiffPanel.log.debug("Clicked Force Compare link");
      this.forceCompareLink.setVisible(false);
      this.forceCompare();
    });
    return this.forceCompareLink;
  }

  private void scrollTo(@Nullable final Integer n, @Nullable final Integer n2) {
    if (this.diff == null) {
      return;
    }
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      final ChangesLineModel lineModel = this.diff.getModel();
      final int max = Math.max(0, lineModel.indexOfFilter(SplitDiffPane.caretKey));
      final List changes = lineModel.getItems(max);
      this.unifiedView.revealLine(max, n, n2, changes);
    }
    else if (active == this.sideBySideControl) {
      this.sideBySideView.revealLine(n, n2);
    }
  }

  /**
   * The same text settings go to all three views so the unified and side panes render alike.
   */
  private void applyRenderConfig() {
    final TextDisplaySettings settings = this.getSettings().getTextSettings();
    this.unifiedView.applySettings(settings);
    this.leftView.applySettings(settings);
    this.rightView.applySettings(settings);
  }

  /**
   * Builds one connector stripe per change span, pairing the range on the left pane with the range
   * on the right pane and colouring it by change type.
   */
  private void updateLineColors(final ChangeLineSource leftSource, final ChangeLineSource rightSource, final List list) {
    final List list2 = new ArrayList();
    final boolean leftPresent = this.diff.getMarker(ComparisonSide.LEFT) != null;
    final boolean rightPresent = this.diff.getMarker(ComparisonSide.RIGHT) != null;
    for (final ChangeSpan span : (List<ChangeSpan>)list) {
      // Each view gets its own side's presence first, so the arguments swap between the left and
      // right calls.
      final StripeRange computeRange = this.leftView.computeRange(span, leftPresent, rightPresent);
      final StripeRange computeRange2 = this.rightView.computeRange(span, rightPresent, leftPresent);
      final LineChangeType type = span.getType();
      Color m;
      Color n;
      if (type == LineChangeType.modified) {
        m = this.colors.getChangedBackground(false);
        n = this.colors.getModifiedColor();
      }
      else if (type == LineChangeType.added) {
        m = this.colors.getAddedBackground(false);
        n = this.colors.getAddedColor();
      }
      else {
        // Any type other than modified or added must be removed, which the assertion checks.
        Assertions.assertTrue(type == LineChangeType.removed);
        m = this.colors.getRemovedBackground(false);
        n = this.colors.getRemovedColor();
      }
      list2.add(new StripeConnection(m, n, computeRange, computeRange2));
    }
    this.connectorView.setConnections(list2);
    // The connector is resized for the sides present and relaid out, since its width depends on
    // which sides have content.
    sizeForLayout(leftPresent, rightPresent, this.connectorView);
    this.connectorView.requestLayout();
  }

  /**
   * The views switch to the new font before the old ones are disposed, so no view is left using a
   * disposed font.
   */
  private void setFont(@Nullable final Font font) {
    final Font font2 = this.font;
    final Font font3 = (Font)this.fontHolder.getValue();
    this.font = font;
    this.fontHolder.swapValue(null);
    this.unifiedView.setFont(font);
    this.leftView.setFont(font);
    this.rightView.setFont(font);
    if (font2 != null) {
      font2.dispose();
    }
    if (font3 != null) {
      font3.dispose();
    }
  }

  /**
   * Each apply action is stored under its event key; its runnables go through deferredRunner, or
   * immediateRunner if that is null.
   */
  private void registerCopyHandlers(final ApplyActions applyActions) {
    applyActions.addActions((Consumer<Action>)action -> this.actionsByKey.put(action.getActionEvent(), action), (Consumer<Runnable>)runnable -> (ObjectUtils.coalesce(this.deferredRunner, DiffPanel.immediateRunner)).accept(runnable));
  }

  /**
   * With a non-empty selection, selection entries are offered for each side whose label is not
   * empty. Otherwise a row that belongs to only one side gets inner-line, line and hunk entries
   * for that side. Copy is always added.
   */
  private void buildContextMenu(final int n, final MenuBuilder menu, @Nullable final ApplyActions applyActions) {
    if (this.diff != null && applyActions != null) {
      final Point selectionRange = this.unifiedView.getTextWidget().getSelectionRange();
      if (selectionRange.y > 0) {
        final String e = this.findState.getSelectionLeftLabel();
        if (e.length() > 0) {
          this.addCopyItem(e, ChangesActions.APPLY_SELECTION_LEFT, DiffPanel.immediateRunner, applyActions.unifiedSelectionAction(false), menu);
        }
        final String f = this.findState.getSelectionRightLabel();
        if (f.length() > 0) {
          this.addCopyItem(f, ChangesActions.APPLY_SELECTION_RIGHT, this.deferredRunner, applyActions.unifiedSelectionAction(true), menu);
        }
        menu.markSeparatorNeeded();
      }
      else {
        final SideChoice lineSide = this.diff.getModel().getSide(n);
        if (lineSide == SideChoice.left || lineSide == SideChoice.right) {
          final boolean left = lineSide == SideChoice.left;
          this.findState.setEnabled(left);
          final Consumer consumer = left ? this.deferredRunner : DiffPanel.immediateRunner;
          this.addCopyItem(this.findState.getInnerlineLabel(), left ? ChangesActions.APPLY_INNERLINE_LEFT : ChangesActions.APPLY_INNERLINE_RIGHT, consumer, applyActions.unifiedInnerLineAction(n, true, true), menu);
          this.addCopyItem(this.findState.getLineLabel(), left ? ChangesActions.APPLY_LINE_RIGHT : ChangesActions.APPLY_LINE_LEFT, consumer, applyActions.unifiedLineAction(n, true, true), menu);
          this.addCopyItem(this.findState.getHunkLabel(), left ? CompareActions.takeLeft : CompareActions.takeRight, consumer, applyActions.unifiedBlockAction(n, true, true), menu);
          menu.markSeparatorNeeded();
        }
      }
    }
    menu.add(new RunnableAction2("Copy", this.unifiedView.createCopyAction()));
    if (this.diff != null) {
      this.addMenuItems(this.diff, n, PaneMode.unified, menu);
    }
  }

  private void buildSideContextMenu(final int n, final boolean b, final MenuBuilder menu, @Nullable final ApplyActions applyActions) {
    // The side entries appear only when the opposite side exists, since there must be a side to
    // apply to.
    if (this.diff != null && applyActions != null && this.diff.getMarker(ComparisonSide.of(b).opposite()) != null) {
      this.findState.setEnabled(b);
      final Consumer consumer = b ? this.deferredRunner : DiffPanel.immediateRunner;
      this.addCopyItem(this.findState.getInnerlineLabel(), b ? ChangesActions.APPLY_INNERLINE_LEFT : ChangesActions.APPLY_INNERLINE_RIGHT, consumer, applyActions.sideInnerLineAction(n, b), menu);
      this.addCopyItem(this.findState.getLineLabel(), b ? ChangesActions.APPLY_LINE_RIGHT : ChangesActions.APPLY_LINE_LEFT, consumer, applyActions.sideLineAction(n, b), menu);
      this.addCopyItem(b ? this.findState.getSelectionRightLabel() : this.findState.getSelectionLeftLabel(), b ? ChangesActions.APPLY_SELECTION_RIGHT : ChangesActions.APPLY_SELECTION_LEFT, consumer, applyActions.sideSelectionAction(b), menu);
      // The hunk entry prefers a block deletion with its own label; if none applies at this line
      // it falls back to the block at the line with the hunk label.
      Runnable runnable = applyActions.sideBlockDeletionAction(n, b);
      String s = this.findState.getHunkDeletionLabel();
      if (runnable == null) {
        runnable = applyActions.sideBlockAtLineAction(n, b);
        s = this.findState.getHunkLabel();
      }
      this.addCopyItem(s, b ? CompareActions.takeLeft : CompareActions.takeRight, consumer, runnable, menu);
      menu.markSeparatorNeeded();
    }
    menu.add(new RunnableAction2("Copy", (b ? this.leftView : this.rightView).createCopyAction()));
    if (this.diff != null) {
      this.addMenuItems(this.diff, n, b ? PaneMode.left : PaneMode.right, menu);
    }
  }

  /**
   * The menu entry copies the key stroke of the registered action for the key, so the menu shows
   * the same shortcut, and its runnable goes through the given consumer.
   */
  private void addCopyItem(final String s, final ActionEvent key, final Consumer consumer, @Nullable final Runnable runnable, final MenuBuilder menu) {
    final ControlLayout keyBinding = ((Action)this.actionsByKey.get(key)).getKeyStroke();
    final Action action = new RunnableAction2(s, consumer, runnable);
    action.setKeyStroke(keyBinding);
    menu.add(action);
  }

  /**
   * Tallies spans into three counts: no left lines, no right lines, both sides present. Spans of
   * lengths (0,3), (2,0), (1,1) give 1, 1, 1; a span empty on both sides goes into the first
   * count.
   */
  private void updateSummary(final List list) {
    int j = 0;
    int k = 0;
    int l = 0;
    for (final ChangeSpan span : (List<ChangeSpan>)list) {
      final int c = span.lengthFor(ComparisonSide.LEFT);
      final int c2 = span.lengthFor(ComparisonSide.RIGHT);
      if (c == 0) {
        ++j;
      }
      else if (c2 == 0) {
        ++k;
      }
      else {
        ++l;
      }
    }
    this.diffSummary.update(j, k, l);
  }

  /**
   * Registers the action and lets each text view attach it, as addAction does.
   */
  private void bindAction(final ActionEvent key, final Action action, final ActionRegistryImpl binder, final ActionDecorator scope) {
    binder.register(key, action, scope);
    this.unifiedView.applyTheme(action);
    this.leftView.applyTheme(action);
    this.rightView.applyTheme(action);
  }

  /**
   * Wraps the active card's text widget for find; in side-by-side mode the wrapper also carries
   * the active side. Null when neither card is showing.
   */
  @Nullable
  final TextView getSelection() {
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      return new StyledTextAdapter(this.unifiedView.getTextWidget());
    }
    if (active == this.sideBySideControl) {
      final ComparisonSide side = this.sideBySideView.getActiveSide();
      return new ChangeDirectionAction(this, this.sideBySideView.getCurrentView().getTextWidget(), side);
    }
    return null;
  }

  private boolean hasActiveView() {
    final Control active = this.container.getCurrentCard();
    return active == this.unifiedControl || active == this.sideBySideControl;
  }

  private void focusActiveView() {
    final Control active = this.container.getCurrentCard();
    if (active == this.unifiedControl) {
      this.unifiedView.getTextWidget().setFocus();
    }
    else if (active == this.sideBySideControl) {
      this.sideBySideView.focusActiveSide();
    }
  }

  /**
   * Notifies everything sharing refresher, including the mode actions, that the shown card may
   * have changed.
   */
  private void refreshView() {
    this.refresher.fire();
  }

  // Width grows with each side that has content, scaled by the display factor.
  private static void sizeForLayout(final boolean b, final boolean b2, final ConnectorPanel connector) {
    // Base 30 plus 20 per present side; with both sides and a DPI factor of 2 this gives 70 * 2 =
    // 140 wide, with a fixed height of 64.
    int n = 30;
    if (b) {
      n += 20;
    }
    if (b2) {
      n += 20;
    }
    final int n2 = n * WidgetUtils.getDpiFactorOf(connector);
    Sizes.setPreferredSize(connector, new Point(n2, 64));
  }
}
