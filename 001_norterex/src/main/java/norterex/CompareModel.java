/*
 * Builds and drives a two-pane text comparison view. The constructor lays out a split pane holding
 * a left and a right SidePane, then wires colour providers, a scroll synchronizer and listeners
 * for resizes, slider moves and caret moves. New content enters through setContentWithLabels: it
 * resets both panes, loads the trees into the shared ComparisonState, and either applies supplied
 * refinements or starts the ComparisonRunner. Highlights are then redrawn from the state's left
 * and right trees. Navigation takes the active pane from the group action and lets moveTo select
 * the change in whichever side spans more lines. Subclasses supply the optional control shown
 * above each pane.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompareModel extends FontHolder implements DiffDocument {
  /**
   * Registered with this model once in the constructor and again on every reload.
   */
  private final GroupSettings settings;

  /* Child controls */
  final SashSplitPane splitPane;
  private final DiffColorProvider leftColors;
  private final DiffColorProvider rightColors;
  final ScrollSynchronizer scrollSynchronizer;
  final LineColorScheme lineColors;

  private final AbstractGroupAction groupAction;

  private final DiffChangeApplier changeApplier;

  final DiffColorScheme colorScheme;

  /* Data model */
  final ComparisonState comparisonState;
  final ComparisonRunner comparisonRunner;
  /**
   * Holds the CaretListeners added through addCaretListener; the caret lambda in the constructor
   * casts the list back to that type.
   */
  private final List changeListeners = new ArrayList<>();
  final List mergeSteps = new ArrayList<>();
  /**
   * Told after every caret move and after every background comparison result, through
   * notifyGroupChanged.
   */
  private final List groupListeners = new ArrayList<>();

  private final TinyPopup popup = new TinyPopup();

  SidePane leftPane;
  SidePane rightPane;
  CompareStatusBar statusBar;
  /**
   * Read only when a comparison is restarted, so a change here takes effect on the next
   * restartComparison, not at once.
   */
  private LineCompareOptions options = LineCompareOptions.DEFAULT;
  /**
   * Set by setContentWithLabels and run at most once, on a resize while pendingActive is true.
   * showLeft, showRight, revealCurrent and clearPending drop it so it never runs.
   */
  @Nullable
  PendingCompareAction pendingAction;

  boolean pendingActive;

  boolean scrollToChange;

  /**
   * Pushed to both panes by applyLanguage on reload, unless setRenderState has fixed an explicit
   * language since the last content change.
   */
  private Language language = Language.None;

  boolean layoutEnabled = true;

  /**
   * Set by setRenderState and cleared by setContentWithLabels, so an explicit language holds only
   * until new content arrives.
   */
  private boolean languageFixed;



  @Nullable
  protected abstract Control createLeftControl(@NotNull Composite composite);

  @Nullable
  protected abstract Control createRightControl(@NotNull Composite composite);

  protected CompareModel(
      final Composite device,
      boolean hasPendingOpen,
      boolean readOnly,
      boolean autoHideScroller,
      boolean manuallySplittable,
      boolean autoSplit,
      boolean async,
      @NotNull CompareExecutorContext context,
      @NotNull PostChangeBehaviorProvider behaviorProvider,
      @NotNull GroupSettings settings)
  {
    super(device.getDisplay());

    this.settings = settings;

    FontSettings fontSettings = context.getFontSettings();
    colorScheme = context.createColorScheme(device.getDisplay());
    lineColors = new LineColorScheme(this, colorScheme);
    splitPane =
        new DiffGroupOwner(
            this,
            hasPendingOpen,
            readOnly,
            autoHideScroller,
            manuallySplittable,
            autoSplit,
            colorScheme,
            fontSettings,
            manuallySplittable,
            autoSplit,
            context);

    /* Create and lay out controls. */
    splitPane.createPanel(device);
    // The preferred size of the split pane is 400 by 200 pixels.
    splitPane.setPreferredSize(new Point(400, 200));
    // Deferred until the container is built, and dropped once it is disposed.
    DisplayManager.asyncExec(new FinishRunnable(this, context), splitPane.getContainer());
    // Relies on leftPane, rightPane and statusBar already being set when createPanel returns,
    // because this constructor never assigns them itself.
    leftPane.setEditable(!readOnly);
    rightPane.setEditable(!readOnly);

    /* Initialize view state. */
    leftColors = new DiffColorProvider(true, leftPane.getNodeIndex(), colorScheme);
    rightColors = new DiffColorProvider(false, rightPane.getNodeIndex(), colorScheme);

    groupAction = new CompareRefreshGroupAction(this, leftPane, rightPane);
    // The status bar's panel gets the group action, and that same panel is used for
    // installActions; if the panel is null, only the copy menus are added.
    installActions(statusBar.createPanel(groupAction));

    changeApplier =
        new ProviderBackedPolicy(this, leftPane, rightPane, groupAction, false, behaviorProvider);
    Assertions.requireNotNull(splitPane.getContentView())
        .addButtonListener(
            (left, right, forward) -> {
              changeApplier.applyChange((NodeListEntry) left, (NodeListEntry) right, forward);
            });

    /* Set up model. */
    comparisonState = new ComparisonState(leftPane, rightPane);
    // The runner and every refresh below share this one ComparisonState, which holds the left and
    // right trees.
    comparisonRunner = new ComparisonRunner(comparisonState, async, context.getExecutor());

    leftPane.addListener5(new DelayedRefreshListener(this, leftPane));
    rightPane.addListener5(new DelayedRefreshListener(this, rightPane));
    // Only the right pane gets a CompareModelListener; both panes get a delayed refresh.
    rightPane.addListener5(new CompareModelListener(this));

    /* Set up events. */
    scrollSynchronizer =
        new ScrollSynchronizer(splitPane, Arrays.asList(new ScrollSyncPane[]{leftPane, rightPane}));
    new ScrollPositionListener(this, leftPane);
    new ScrollPositionListener(this, rightPane);
    HorizontalScrollSync.link(leftPane, rightPane);
    splitPane
        .getContainer()
        .addListener(
            SWT.Resize,
            event -> {
              // On every resize the connector lines are redrawn and the highlights are set again
              // before any pending action is looked at.
              ConnectorPanel panel = splitPane.getContentView();
              if (panel != null) {
                panel.redraw();
              }
              refreshColors();
              // A pending action runs only when it is switched on, is present, and the container
              // is visible. It is posted with asyncExec so that it runs after the resize has been
              // handled.
              if (pendingActive && pendingAction != null && splitPane.getContainer().isVisible()) {
                splitPane
                    .getContainer()
                    .getDisplay()
                    .asyncExec(
                        () -> {
                          // By the time the posted task runs, the container may be disposed or
                          // hidden, or the action may have been cleared by showLeft or a similar
                          // call, so all three are checked again.
                          if (splitPane.getContainer().isDisposed()) {
                            return;
                          }
                          if (pendingAction != null && splitPane.getContainer().isVisible()) {
                            pendingAction.run(this, false);
                            // Clearing both the action and the flag makes the action run only
                            // once; later resizes find nothing pending.
                            pendingAction = null;
                            pendingActive = false;
                          }
                        });
              }
            });
    leftPane.getComposite().addListener(SWT.Resize, new SashLayoutListener(this));
    splitPane.addSliderListener(
        event -> {
          // Moving the slider re-syncs both panes and redraws their visible lines and the line
          // colours. A resize of the slider only re-syncs from the current position.
          if (event.type == SWT.Selection) {
            scrollSynchronizer.syncAll();
            leftPane.refreshVisibleLines();
            rightPane.refreshVisibleLines();
            lineColors.refresh();
          } else if (event.type == SWT.Resize) {
            scrollSynchronizer.syncCurrent();
          }
        });
    CaretListener caretListener =
        (caretLine, caretColumn, caretOffset) -> {
          // A caret move in either pane is passed first to every caret listener and then to the
          // group listeners, in that order.
          for (CaretListener listener : (List<CaretListener>) changeListeners) {
            listener.caretMoved(caretLine, caretColumn, caretOffset);
          }
          notifyGroupChanged();
        };
    leftPane.addDecorator(caretListener);
    rightPane.addDecorator(caretListener);

    scrollSynchronizer.syncCurrent();

    leftPane.setName("left");
    rightPane.setName("right");

    // updateLayout comes last because it uses lineColors, scrollSynchronizer and, through
    // refreshColors, comparisonState, all of which are set above.
    context.register(this);
    settings.register(this);
    updateLayout();
  }

  @Override
  public final void addGroupListener(@NotNull GroupChangeListener listener) {
    this.groupListeners.add(listener);
  }

  /**
   * Updates the panes before the line colours and highlights so that these are drawn from the
   * panes' current content; the status bar comes last.
   */
  public final void refresh() {
    leftPane.update();
    rightPane.update();
    this.lineColors.refresh();
    refreshColors();
    this.statusBar.refresh();
  }

  public final boolean hasFocus() {
    return this.splitPane.hasFocus();
  }

  @Override
  public final void setWrapping(boolean stacked) {
    splitPane.setContentVisible(stacked);
  }

  @Override
  public TextEditor getActiveEditor() {
    return getActivePane().getLines();
  }

  @Override
  protected void onFontChanged(@NotNull Font font) {
    this.leftPane.setFont(font);
    this.rightPane.setFont(font);
    this.statusBar.setFont(font);
    this.lineColors.refresh();
    this.scrollSynchronizer.syncCurrent();
    refreshColors();
    this.splitPane.getContainer().setRedraw(true);
  }

  @Override
  public final void setCaretOffset(int position) {
    leftPane.setTabWidth(position);
    rightPane.setTabWidth(position);
  }

  /**
   * The tab width of both panes, which setCaretOffset sets together.
   */
  public final int getTabWidth() {
    return leftPane.getTabWidth();
  }

  @Override
  public final void setPanesEnabled(boolean enabled) {
    leftPane.setViewEnabled(enabled);
    rightPane.setViewEnabled(enabled);
  }

  @Override
  public void setOptions(@NotNull LineCompareOptions options) {
    this.options = options;
  }

  @Override
  public void reload() {
    settings.register(this);
    applyLanguage();
    refresh();
    restartComparison(true, comparisonState);
  }

  @Override
  public boolean hasChange(boolean forward) {
    // The answer comes from the active pane's own next or previous change, so it can differ
    // between the two sides.
    SidePane pane = getActivePane();
    return forward ? pane.hasNextChange() : pane.hasPreviousChange();
  }

  @Override
  public void navigate(boolean forward) {
    navigateChange(forward, false, false);
  }

  @Override
  @NotNull
  public Language getLanguage() {
    Language leftLanguage = leftPane.getTextStyle();
    Language rightLanguage = rightPane.getTextStyle();
    // The left pane's language is preferred. The right one is used only when the left is
    // Language.None, so the result is None only when both are None.
    Language language = leftLanguage != Language.None ? leftLanguage : rightLanguage;
    return language;
  }

  @Override
  public void setRenderState(@NotNull Language explicitLanguage) {
    // Marks the language as fixed so that a later reload leaves these styles alone; each pane is
    // updated right after its style is set.
    languageFixed = true;
    leftPane.setTextStyle(explicitLanguage);
    leftPane.update();
    rightPane.setTextStyle(explicitLanguage);
    rightPane.update();
  }

  @Override
  public final boolean isDisposed() {
    return this.splitPane.isAnyDisposed();
  }

  public boolean goToChange(boolean next) {
    // Same as navigate, except that the pane the change ends up selected in, not the previously
    // active one, shows the selection.
    return this.navigateChange(next, true, false);
  }

  public final int getSplitPosition() {
    int position = this.leftPane.getPosition();
    // Both panes are expected to keep the same position, and the assertion checks this on every
    // read.
    Assertions.assertEquals(position, this.rightPane.getPosition());
    return position;
  }

  @Override
  public final void setSelectionAnchor(int line) {
    leftPane.setLineSpacing(line);
    rightPane.setLineSpacing(line);
  }

  @NotNull
  public final Control getControl() {
    Composite composite = this.splitPane.getContainer();
    return composite;
  }

  public final boolean isStacked() {
    return this.splitPane.isStacked();
  }

  public final void setStackedLayout(boolean stacked) {
    this.splitPane.setStacked(stacked);
  }

  public final void setCollapsed(boolean collapsed) {
    this.splitPane.setCollapsed(collapsed);
  }

  public final void addCaretListener(@NotNull CaretListener listener) {
    this.changeListeners.add(listener);
  }

  @NotNull
  public final SnapshotSource getLeftSource() {
    SidePane source = this.leftPane;
    return source;
  }

  @NotNull
  public final SnapshotSource getRightSource() {
    SidePane source = this.rightPane;
    return source;
  }

  protected void restartComparison(boolean startThread, @NotNull ComparisonState state) {
    this.comparisonRunner.start(this.options);
  }

  public final void setLayoutEnabled(boolean enabled) {
    // Does nothing when the value does not change, which avoids needless pane updates and colour
    // refreshes.
    if (this.layoutEnabled != enabled) {
      this.layoutEnabled = enabled;
      this.leftPane.update();
      this.rightPane.update();
      this.lineColors.refresh();
    }
  }

  public final void setContent(
      @Nullable List leftTree,
      @Nullable List rightTree,
      boolean incomplete,
      @NotNull TextSelectionMode leftSelectionMode,
      @NotNull TextSelectionMode rightSelectionMode,
      @Nullable List refinements,
      @Nullable DiffBlockApplier blockApplier,
      @NotNull PendingCompareAction action,
      boolean scrollToChange,
      @Nullable OffsetColorProvider editorType,
      @Nullable OffsetColorProvider labels,
      @NotNull Language language) {
    this.setContentWithLabels(
        leftTree,
        rightTree,
        incomplete,
        null,
        null,
        leftSelectionMode,
        rightSelectionMode,
        refinements,
        blockApplier,
        action,
        scrollToChange,
        editorType,
        labels,
        language);
  }

  public final void setContentWithLabels(
      @Nullable List leftTree,
      @Nullable List rightTree,
      boolean incomplete,
      @Nullable LineLabelProvider leftLabels,
      @Nullable LineLabelProvider rightLabels,
      @NotNull TextSelectionMode leftSelectionMode,
      @NotNull TextSelectionMode rightSelectionMode,
      @Nullable List refinements,
      @Nullable DiffBlockApplier blockApplier,
      @NotNull PendingCompareAction action,
      boolean scrollToChange,
      @Nullable OffsetColorProvider editorType,
      @Nullable OffsetColorProvider labels,
      @NotNull Language language) {
    // Order matters: the panes are reset and relabelled before the state takes the new trees, and
    // they are updated and recoloured only after the comparison result or refinements are in
    // place.
    pendingAction = action;
    this.scrollToChange = scrollToChange;
    // The language is only stored here; the panes receive it through applyLanguage on the next
    // reload.
    this.language = language;
    this.languageFixed = false;
    leftPane.setSelectionMode(leftSelectionMode);
    rightPane.setSelectionMode(rightSelectionMode);
    leftPane.reset();
    rightPane.reset();
    ((LineNumberRuler) leftPane.getIndicator()).setLabels(leftLabels);
    ((LineNumberRuler) this.rightPane.getIndicator()).setLabels(rightLabels);
    // The status bar is told whether the comparison came out empty (neither side has lines).
    boolean emptyCompare = !this.comparisonState.update(leftTree, rightTree, incomplete, editorType, labels, language);
    this.statusBar.update(emptyCompare);
    // Without refinements, the panes are compared here, as whoever sets new content compares it.
    if (refinements != null) {
      ComparisonRunner.applyResult(this.comparisonState, refinements, blockApplier);
    }
    else {
      restartComparison(true, comparisonState);
    }

    // After new content, the line colours are switched on explicitly before they are refreshed.
    leftPane.update();
    rightPane.update();
    refreshColors();
    lineColors.setActive(true);
    lineColors.refresh();
  }

  public final void addChangeListener(@NotNull DiffCountListener listener) {
    // A comparison run in the background colours the panes when its result arrives and tells the
    // group listeners, whose state (such as the change navigation) follows the new changes.
    this.comparisonState.setListener((insertions, deletions, modifications) -> {
      leftPane.update();
      rightPane.update();
      leftPane.refreshVisibleLines();
      rightPane.refreshVisibleLines();
      refreshColors();
      lineColors.refresh();
      notifyGroupChanged();
      listener.onChange(insertions, deletions, modifications);
    });
  }

  /**
   * The returned source reads nothing now. Each call to it checks for the SWT thread and copies
   * the left pane's text as it is at that moment.
   */
  @NotNull
  public final TextLinesSource getLeftLines() {
    TextLinesSource lines =
        () -> {
          DisplayManager.checkSwtThread();
          return TextLines.fromText(this.leftPane.getLines());
        };
    return lines;
  }

  @NotNull
  public final TextLinesSource getRightLines() {
    TextLinesSource lines =
        () -> {
          DisplayManager.checkSwtThread();
          return TextLines.fromText(this.rightPane.getLines());
        };
    return lines;
  }

  /**
   * Returns false when the side that would receive the change has selection mode NONE. Otherwise
   * the answer is whether the active pane has a current change.
   */
  public final boolean hasCurrentChange(boolean applyToRight) {
    if (applyToRight) {
      if (rightPane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
        return false;
      }
    } else if (leftPane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
      return false;
    }
    return getActivePane() == leftPane
        ? leftPane.getCurrentChange() != null
        : rightPane.getCurrentChange() != null;
  }

  /**
   * Callers should ask hasCurrentChange first. A NONE selection mode on the receiving side throws
   * BugException here, and a missing current change fails requireNotNull.
   */
  public final void applyCurrentChange(boolean applyToRight) {
    if (applyToRight) {
      if (rightPane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
        throw new BugException();
      }
    } else if (leftPane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
      throw new BugException();
    }
    SidePane active = getActivePane();
    if (active == leftPane) {
      PairedChange change = Assertions.requireNotNull(leftPane.getCurrentChange());
      // The pair is always passed left half first: the active pane's change or its counterpart is
      // swapped in so the left side's change leads.
      applyChange(change, change.getCounterpart(), applyToRight);
    } else {
      Assertions.assertTrue(active == rightPane);
      PairedChange change = Assertions.requireNotNull(rightPane.getCurrentChange());
      applyChange(change.getCounterpart(), change, applyToRight);
    }
  }

  public void applyChange(@NotNull PairedChange left, @NotNull PairedChange right, boolean forward) {
    this.changeApplier.applyChange(left, right, forward);
  }

  public final void addMergeStep(@NotNull MergerLayoutListener step) {
    this.mergeSteps.add(step);
  }

  /**
   * Walks the right tree, writing inserted blocks as right lines, blocks whose kind reports
   * isEnabled as left lines, and paired blocks as rows side by side. Line numbers are 1-based row
   * indexes.
   */
  public final void visitDiff(@NotNull DiffTextSink lines) {
    GraphPositionCache lhs = leftPane.getNodeIndex();
    GraphPositionCache rhs = rightPane.getNodeIndex();
    Iterator left = comparisonState.getRightTree().iterator();
    while (left.hasNext()) {
      PairedChange change = (PairedChange) left.next();
      PairedChange opposite = change.getCounterpart();
      LineChangeKind kind = (LineChangeKind) change.getContent();
      if (kind.isInserted()) {
        int begin = rhs.getStart(change);
        int end = rhs.getEnd(change);
        for (int i = begin; i < end; ++i) {
          lines.appendRightLine(this.rightPane.getLines().getRowName(i), i + 1);
        }
      } else if (kind.isEnabled()) {
        int begin = lhs.getStart(opposite);
        int end = lhs.getEnd(opposite);
        for (int i = begin; i < end; ++i) {
          lines.appendLeftLine(this.leftPane.getLines().getRowName(i), i + 1);
        }
      } else {
        Assertions.assertTrue(kind.isVisible() || kind.isModified());
        int lhsBegin = lhs.getStart(opposite);
        int lhsEnd = lhs.getEnd(opposite);
        int rhsBegin = rhs.getStart(change);
        int rhsLines = rhs.getEnd(change);
        // The shorter side is padded with a null line and the number -1. For example, left rows 10
        // to 13 against right row 20 give three rows: (10/11, 20/21), (11/12, null/-1) and (12/13,
        // null/-1), written as row/number.
        int end = Math.max(lhsEnd - lhsBegin, rhsLines - rhsBegin);
        for (int i = 0; i < end; ++i) {
          int lhsIndex = lhsBegin + i;
          int rhsIndex = rhsBegin + i;
          String lhsLine = lhsIndex < lhsEnd ? this.leftPane.getLines().getRowName(lhsIndex) : null;
          String rhsLine =
              rhsIndex < rhsLines ? this.rightPane.getLines().getRowName(rhsIndex) : null;
          int lhsNumber = lhsIndex < lhsEnd ? lhsIndex + 1 : -1;
          int rhsNumber = rhsIndex < rhsLines ? rhsIndex + 1 : -1;
          // The kind decides the sink call: visible blocks go to appendLeftRange, and modified
          // ones to appendRightRange.
          if (kind.isVisible()) {
            lines.appendLeftRange(lhsLine, rhsLine, lhsNumber, rhsNumber);
          } else {
            lines.appendRightRange(lhsLine, rhsLine, lhsNumber, rhsNumber);
          }
        }
      }
    }
  }

  @NotNull
  public final DiffColorScheme getColorScheme() {
    DiffColorScheme scheme = this.colorScheme;
    return scheme;
  }

  /**
   * With a null panel, only the copy menus are installed. Each pane's context menu offers its
   * entries in the order inner-line, line, selection, block, and always ends with a separator.
   */
  public void installActions(@Nullable ManagedPanel actionsPanel) {
    if (actionsPanel != null) {
      LeftScrollSync scrollLeft =
          new LeftScrollSync(this, ChangesActions.APPLY_INNERLINE_RIGHT, leftPane, actionsPanel);
      RightScrollSync scrollRight =
          new RightScrollSync(this, ChangesActions.APPLY_INNERLINE_LEFT, rightPane, actionsPanel);
      ModeScrollSync applyLeft =
          new ModeScrollSync(this, ChangesActions.APPLY_LINE_RIGHT, leftPane, actionsPanel);
      RunnableProvidingTask applyRight =
          new RunnableProvidingTask(this, ChangesActions.APPLY_LINE_LEFT, rightPane, actionsPanel);
      // The left pane's menu pushes changes to the right, using the takeLeft registry action for
      // whole blocks; the right pane's menu mirrors this with takeRight.
      leftPane.addMenuItemProvider(
          (row, column, result) -> {
            AbstractApplyInnerLineAction.apply(
                "Apply Inner-line Difference to Right",
                row,
                column,
                result,
                leftPane,
                rightPane,
                scrollLeft);
            AbstractApplyLineAction.apply(
                "Apply Line to Right", row, result, leftPane, rightPane, applyLeft);
            AbstractApplySelectionAction.apply(
                "Apply Selection to Right", row, column, result, leftPane, rightPane);
            AbstractApplyBlockAction.apply(
                "Apply Block to Right",
                row,
                result,
                this,
                true,
                actionsPanel.getActionRegistry().getAction(CompareActions.takeLeft));
            result.markSeparatorNeeded();
          });
      rightPane.addMenuItemProvider(
          (row, column, result) -> {
            AbstractApplyInnerLineAction.apply(
                "Apply Inner-line Difference to Left",
                row,
                column,
                result,
                rightPane,
                leftPane,
                scrollRight);
            AbstractApplyLineAction.apply(
                "Apply Line to Left", row, result, rightPane, leftPane, applyRight);
            AbstractApplySelectionAction.apply(
                "Apply Selection to Left", row, column, result, rightPane, leftPane);
            AbstractApplyBlockAction.apply(
                "Apply Block to Left",
                row,
                result,
                this,
                false,
                actionsPanel.getActionRegistry().getAction(CompareActions.takeRight));
            result.markSeparatorNeeded();
          });
    }
    // The copy menus are added whether or not there is an actions panel, after any apply
    // providers.
    leftPane.addMenuItemProvider(CopyMenu.menuFor(leftPane));
    rightPane.addMenuItemProvider(CopyMenu.menuFor(rightPane));
  }

  @NotNull
  public SidePane getLeftPane() {
    SidePane pane = this.leftPane;
    return pane;
  }

  @NotNull
  public SidePane getRightPane() {
    SidePane pane = this.rightPane;
    return pane;
  }

  public void showLeft() {
    // Syncs the scroll position from the left pane and drops any pending action, so a later resize
    // will not move the view again.
    scrollSynchronizer.onPaneScrolled(leftPane);
    pendingAction = null;
  }

  public void showRight() {
    scrollSynchronizer.onPaneScrolled(rightPane);
    pendingAction = null;
  }

  public void revealCurrent() {
    // Jumps to the first change without moving focus, or scrolls back to the top when there is
    // none, and drops the pending action.
    this.goToNextOrReset(false);
    this.pendingAction = null;
  }

  public void scrollCaretIntoView(boolean center) {
    SidePane pane = getActivePane();
    int caretLine = pane.getCaretLine();
    int top = pane.getFirstVisibleLine();
    int bottom = pane.getLastVisibleLine();
    // Scrolls only when the caret is outside the visible rows. For example, with rows 10 to 40
    // visible, a caret on row 55 makes 55 the top line, while a caret on 25 changes nothing.
    if (caretLine < top || caretLine > bottom) {
      pane.setTopLine(caretLine);
      if (center) {
        pane.showSelection();
      }
    }
  }

  public void clearPending() {
    pendingAction = null;
  }

  /**
   * While active, a pending action runs on the next resize once the view is visible.
   */
  public void setActive(boolean active) {
    this.pendingActive = active;
  }

  public void showPopup(boolean stacked, String text) {
    // Does nothing while a popup is already showing. In stacked layout it is placed in the bottom
    // half of the active pane, otherwise in the top half.
    if (!popup.isShowing()) {
      SidePane pane = getActivePane();
      PopupPlacement placement =
          stacked ? PopupPlacement.BOTTOM_HALF : PopupPlacement.TOP_HALF;
      popup.show(text, placement, false, pane.getComposite(), NoOpRunnable.NO_OP);
    }
  }

  void syncPanes() {
    // Once both panes are ready, the right pane drives the sync; otherwise the split scroll
    // position is reset to 0.
    if (leftPane.isReady() && rightPane.isReady()) {
      this.scrollSynchronizer.onPaneScrolled(rightPane);
    } else {
      this.resetSplit();
    }
  }

  void resetSplit() {
    this.splitPane.setScrollPosition(0);
  }

  void goToNextOrReset(boolean selectLeftSide) {
    if (!this.navigateToChange(true, selectLeftSide)) {
      this.resetSplit();
    }
  }

  public ScrollView getScrollModel() {
    return this.splitPane;
  }

  final SidePane getActivePane() {
    // The group action's selection is the active pane, and every navigation and apply call starts
    // from it.
    return (SidePane) this.groupAction.getSelected();
  }

  final void updateLayout() {
    boolean stacked = this.isStacked();
    // Gutters turn compact only when the layout is both stacked and collapsed. For example,
    // stacked but not collapsed leaves them full width.
    boolean intraline = stacked && this.splitPane.isCollapsed();
    ((AbstractGutter) this.leftPane).setCompact(intraline);
    ((AbstractGutter) this.rightPane).setCompact(intraline);
    // Connected again once both sides have their new places: the left side's resize comes before
    // the right side has moved.
    this.lineColors.refresh();

    leftPane.setLeftAligned(stacked);
    this.refreshColors();
    this.scrollSynchronizer.syncCurrent();
  }

  private boolean navigateChange(boolean next, boolean scrollToCaret, boolean wrap) {
    SidePane pane = getActivePane();
    // With wrap set and no next or previous change, the current change is used again and shifted
    // by one in the direction of travel.
    PairedChange change = next ? pane.getNextChange() : pane.getPreviousChange();
    if (change == null && wrap) {
      change = pane.getCurrentChange();
    }

    if (change == null) {
      return false;
    } else {
      int offsetAdjust = 0;
      if (wrap) {
        offsetAdjust = next ? 1 : -1;
      }

      SidePane target = this.moveTo(pane, change, offsetAdjust);
      (scrollToCaret ? target : pane).showSelection();
      return true;
    }
  }

  private void applyLanguage() {
    if (!languageFixed) {
      leftPane.setTextStyle(language);
      rightPane.setTextStyle(language);
    }
  }

  final void refreshPairs() {
    // Rebuilds the scroll pairs from the left tree alone. The boolean passed to the synchronizer
    // is false.
    PairIterator pairs = new PairIterator(comparisonState.getLeftTree());
    scrollSynchronizer.refresh(false, pairs);
  }

  private boolean navigateToChange(boolean first, boolean receiveFocus) {
    // An empty left node index means there is nothing to reach, and false is returned before
    // either tree is scanned.
    if (leftPane.getNodeIndex().isEmpty()) {
      return false;
    } else {
      PairedChange change = null;
      Iterator it;
      // Find the first (or last) change that is not a plain paired block.
      if (first) {
        it = comparisonState.getLeftTree().iterator();
        while (it.hasNext()) {
          PairedChange candidate = (PairedChange) it.next();
          if (!candidate.getContent().isVisible()) {
            change = candidate;
            break;
          }
        }
      } else {
        // The search runs backwards for the last change that qualifies.
        it = comparisonState.getLeftTree().descendingIterator();
        while (it.hasNext()) {
          PairedChange candidate = (PairedChange) it.next();
          if (!candidate.getContent().isVisible()) {
            change = candidate;
            break;
          }
        }
      }

      if (change == null) {
        return false;
      } else if (leftPane.getNodeIndex().getStart(change) == null && rightPane.getNodeIndex().getStart(change.getCounterpart()) == null) {
        return false;
      } else {
        SidePane active = this.getActivePane();
        SidePane target =
            this.moveTo(active, active == leftPane ? change : change.getCounterpart(), 0);
        // When focus is requested and the change landed in the other pane: if the old pane holds
        // keyboard focus, the target just shows its selection; otherwise the target becomes the
        // active pane.
        if (receiveFocus && active != target) {
          if (active.getTextWidget().isFocusControl()) {
            target.showSelection();
          } else {
            this.groupAction.setSelected(target);
          }
        }

        return true;
      }
    }
  }

  private SidePane moveTo(SidePane active, PairedChange change, int offsetAdjust) {
    PairedChange opposite = change.getCounterpart();
    SidePane passive = active == leftPane ? rightPane : leftPane;
    // The side where the change spans more rows leads. For example, if the active pane spans 0
    // rows and the other spans 3, the panes and changes swap, and the other pane becomes active.
    if (active.getNodeIndex().span(change) < passive.getNodeIndex().span(opposite)) {
      SidePane tempPane = active;
      PairedChange tempChange = change;
      active = passive;
      change = opposite;
      passive = tempPane;
      opposite = tempChange;
    }

    active.selectNode(change, offsetAdjust);
    // With focus, the scroll is synced from the leading pane and the other pane gets a plain range
    // selection. Without focus, both panes select their nodes with the same offset.
    if (hasFocus()) {
      scrollSynchronizer.onPaneScrolled(active);
      this.restoreSelection(passive, opposite);
    } else {
      passive.selectNode(opposite, offsetAdjust);
    }

    return active;
  }

  private void restoreSelection(@NotNull SidePane pane, @NotNull PairedChange change) {
    GraphPositionCache positions = pane.getNodeIndex();
    Integer from = positions.getStart(change);
    Integer to = positions.getEnd(change);
    // Selects nothing when either end of the change is unknown in this pane.
    if (from != null && to != null) {
      pane.selectRange(from, to);
    }
  }

  final void refreshColors() {
    // Each pane is coloured from its own tree with the provider built for its side.
    leftPane.setHighlights(comparisonState.getLeftTree(), leftColors);
    rightPane.setHighlights(comparisonState.getRightTree(), rightColors);
  }

  final void notifyGroupChanged() {
    for (GroupChangeListener listener : (List<GroupChangeListener>) groupListeners) {
      listener.notifyGroupChanged(this);
    }
  }
}
