/*
 * Drives a three-way merge view built from left, merge and right editor panes, with a connector
 * panel between each side and the middle. The constructor builds the panel and wires per-pane
 * context menus, scroll, resize, wheel and caret listeners, then registers the instance with the
 * context and the group registry. Content arrives through loadDocument, which hands the three item
 * lists to a shared MergeModel; refreshViews then paints each pane from that model's sides A, B
 * and C. Navigation and chunk application start from the pane that currentPaneHolder reports as
 * selected, and mirror the selection into the other two panes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract only because the three create*Control factories are left to subclasses; this class does
 * not call them itself.
 */
public abstract class HighlightContext extends FontHolder implements DiffDocument {
    /**
     * Receives this instance in the constructor and again on every reload.
     */
    private final GroupSettings registry;
    /**
     * Owns the SWT container returned by getControl; that container's visibility decides whether
     * navigation selects line ranges or plain nodes in the other panes.
     */
    final AbstractThreeWayPanel mainPanel;
    /**
     * One colour provider per pane, passed to setHighlights in refreshViews; only the merge pane's
     * provider is built with true.
     */
    private final BlockColorProvider leftRange;
    private final BlockColorProvider rightRange;
    private final BlockColorProvider mergeRange;
    /**
     * Keeps the three panes' scroll positions in step; used by the slider listener, font changes,
     * updateDiff and selectFirstDiff.
     */
    final ScrollSynchronizer paneSynchronizer;
    /**
     * Its getSelected result is the current pane that hasChange, navigate, applyChange and
     * moveBlock act on; both ChangeResolution objects share it.
     */
    private final AbstractGroupAction currentPaneHolder;
    /**
     * leftApplier works on the pair (left, merge) and rightApplier on (merge, right); every
     * applyChange call passes the entry of the pair's first pane first.
     */
    private final ChangeResolution leftApplier;
    private final ChangeResolution rightApplier;
    /**
     * Maps revision titles to a Language in loadDocument and restoreRevisions.
     */
    private final FilePatternModel revisionResolver;
    final MergeController styleApplier;
    /**
     * Assigned partway through the constructor; refreshViews checks it for null so a call that
     * arrives earlier leaves the highlights alone.
     */
    private final MergeModel diffState;
    /**
     * Raw lists: caretListeners hears every caret move in any pane, before the group listeners are
     * told through notifyCaretChanged.
     */
    private final List caretListeners = new ArrayList();
    final List stateListeners = new ArrayList();
    private final List groupListeners = new ArrayList();
    /**
     * Redraws the left connector; refreshed after changes of font, size, selection mode or content
     * that move lines on its two sides.
     */
    @NotNull
    final LeftMergeStyle leftSyncUpdater;
    /**
     * Right-hand counterpart of leftSyncUpdater, refreshed on the same events.
     */
    @NotNull
    final MergeRightStyle rightSyncUpdater;
    ThreePaneApplyLabels labels;
    /**
     * Titles taken from MergeSidesInfo; a null title makes restoreRevisions fall back to
     * Language.None for that pane.
     */
    private String leftRevisionId;
    private String rightRevisionId;
    private String mergeRevisionId;
    /**
     * The constructor reads these panes and text fields but never assigns them, so they must
     * already be set once mainPanel has been built and shown.
     */
    MergeEditorPane leftPane;
    MergeEditorPane mergePane;
    MergeEditorPane rightPane;
    ConnectorPanel leftTextField;
    ConnectorPanel rightTextField;
    /**
     * setOptions only stores this value; it reaches the style controller on the next reload,
     * through applyStyle.
     */
    LineCompareOptions displayMode = LineCompareOptions.DEFAULT;
    boolean ignoreWhitespace;
    /**
     * Set when a language is forced through setRenderState and cleared by loadDocument; while set,
     * reload keeps the forced language instead of restoring each revision's own.
     */
    private boolean revisionsDirty;

    @Nullable
    protected abstract Control createLeftControl(@NotNull Composite composite);

    @Nullable
    protected abstract Control createMergeControl(@NotNull Composite composite);

    @Nullable
    protected abstract Control createRightControl(@NotNull Composite composite);

    /**
     * The order of steps matters: panes must exist before the colour providers read their node
     * indices, diffState before styleApplier, currentPaneHolder before both appliers, and
     * registration comes last, once everything is wired.
     */
    protected HighlightContext(@NotNull Composite composite, @NotNull MergeLayout layout, boolean readOnly, StyleUpdater styleUpdater, @NotNull CompareExecutorContext context, @NotNull PostChangeBehaviorProvider behavior, @NotNull GroupSettings registry) {
        super(composite.getDisplay());
        this.registry = registry;
        FontSettings settings = context.getFontSettings();
        ConflictColors conflictColors = context.createFor(composite.getDisplay());
        this.revisionResolver = context.getFilePatterns();
        this.leftSyncUpdater = new LeftMergeStyle(this, conflictColors);
        this.rightSyncUpdater = new MergeRightStyle(this, conflictColors);
        // showMode runs before any pane is touched, since the panes are read right after it.
        this.mainPanel = new ThreeWayMergePanel(this, readOnly, conflictColors, conflictColors, settings);
        this.mainPanel.showMode(layout, composite);
        this.mainPanel.setPreferredSize(new Point(700, 300));
        // Each pane is editable exactly when readOnly is false.
        this.leftPane.setEditable(!readOnly);
        this.rightPane.setEditable(!readOnly);
        this.mergePane.setEditable(!readOnly);
        // ApplyActionRunner runs asynchronously once the composite is built, not during
        // construction, and not once it is disposed.
        DisplayManager.asyncExec(new ApplyActionRunner(this, context), (Control)this.mainPanel.getContainer());
        // Each provider is bound to its pane's node index, so it can only be built after the panes
        // exist.
        this.leftRange = new BlockColorProvider(false, this.leftPane.getNodeIndex(), conflictColors);
        this.rightRange = new BlockColorProvider(false, this.rightPane.getNodeIndex(), conflictColors);
        this.mergeRange = new BlockColorProvider(true, this.mergePane.getNodeIndex(), conflictColors);
        // Left pane menu: move an inner-line diff, the whole line (through the block's result
        // link) or the selection into the merge pane; the null entry becomes a separator before
        // the copy menu.
        this.addMenuItems(this.leftPane, new InnerLineMiddleAction(this, this.leftPane, this.mergePane), new LineMiddleAction(this, this.leftPane, this.mergePane, "", (Function<MergeBlock, MergeBlock>) (block) -> {
            return ((ResultView)block).getResult();
        }), new SelectionMiddleAction(this, this.leftPane, this.mergePane, ""), null, CopyMenu.menuFor(this.leftPane));
        // Merge pane menu pulls from either side: inner-line left and right, whole line left via
        // getLeft, selection left, whole line right via getRight, selected chunk right, then a
        // separator and the copy menu.
        this.addMenuItems(this.mergePane, new InnerLineLeftAction(this, this.mergePane, this.leftPane), new InnerLineRightAction(this, this.mergePane, this.rightPane), new LineLeftAction(this, this.mergePane, this.leftPane, "", (Function<MergeBlock, MergeBlock>) (block) -> {
            return ((LinkedBlock)block).getLeft();
        }), new SelectionLeftAction(this, this.mergePane, this.leftPane, ""), new ApplyLineToRightAction(this, this.mergePane, this.rightPane, "", (Function<MergeBlock, MergeBlock>) (block) -> {
            return ((LinkedBlock)block).getRight();
        }), new ApplySelectedChunkToRightResultAction(this, this.mergePane, this.rightPane, ""), null, CopyMenu.menuFor(this.mergePane));
        // Right pane menu mirrors the left one, moving content into the merge pane.
        this.addMenuItems(this.rightPane, new ApplyInnerLineDiffToMiddleAction(this, this.rightPane, this.mergePane), new ApplyLineToMiddleAction(this, this.rightPane, this.mergePane, "", (Function<MergeBlock, MergeBlock>) (block) -> {
            return ((ResultView)block).getResult();
        }), new ApplySelectionToMiddleAction(this, this.rightPane, this.mergePane, ""), null, CopyMenu.menuFor(this.rightPane));
        // Event type 11 on a connector redraws only that connector.
        this.leftTextField.addListener(11, (event) -> {
            this.leftSyncUpdater.refresh();
        });
        this.rightTextField.addListener(11, (event) -> {
            this.rightSyncUpdater.refresh();
        });
        // One wheel listener for both connectors: a negative count passes true to navigateToHunk,
        // a zero or positive count passes false.
        Listener wheelListener = (event) -> {
            this.navigateToHunk(event.count < 0);
        };
        WidgetUtils.addMouseWheelListener(this.leftTextField, wheelListener);
        WidgetUtils.addMouseWheelListener(this.rightTextField, wheelListener);
        this.diffState = new MergeModel(this.leftPane, this.rightPane, this.mergePane);
        // A merge result shows once the panes have indexed and coloured its blocks.
        this.styleApplier = new MergeController(this.diffState, styleUpdater, this::refresh, context.getExecutor(), this);
        // Each pane gets its own lines handler bound to that pane.
        this.leftPane.addLinesListener(new LinesChangedHandler(this, this.leftPane));
        this.rightPane.addLinesListener(new LinesChangedHandler(this, this.rightPane));
        this.mergePane.addLinesListener(new LinesChangedHandler(this, this.mergePane));
        // Built before the two ChangeResolution objects, which take it as their shared
        // current-pane source.
        this.currentPaneHolder = new PaneSyncAction(this, this.leftPane, this.rightPane, this.mergePane);
        this.leftApplier = new ChangeResolution(this.leftPane, this.mergePane, this.currentPaneHolder, behavior);
        this.rightApplier = new ChangeResolution(this.mergePane, this.rightPane, this.currentPaneHolder, behavior);
        // Each connector's buttons apply changes through the resolution object for its own pane
        // pair.
        this.leftTextField.addButtonListener(this.leftApplier);
        this.rightTextField.addButtonListener(this.rightApplier);
        this.mergePane.addListener5(new MergeTextChangeListener(this));
        // Panes are listed in screen order: left, merge, right.
        this.paneSynchronizer = new ScrollSynchronizer(this.mainPanel, Arrays.asList((ScrollSyncPane) this.leftPane, (ScrollSyncPane) this.mergePane, (ScrollSyncPane) this.rightPane));
        // These listener objects are not stored; this class keeps no reference to them.
        new ScrollSyncListener(this, this.leftPane);
        new ScrollSyncListener(this, this.rightPane);
        new ScrollSyncListener(this, this.mergePane);
        HorizontalScrollSync.link(this.leftPane, this.rightPane, this.mergePane);
        // Event type 11 on the main container redraws both connectors and reapplies all
        // highlights.
        this.mainPanel.getContainer().addListener(11, (event) -> {
            this.leftSyncUpdater.refresh();
            this.rightSyncUpdater.refresh();
            this.refreshViews();
        });
        // Event type 11 on the merge text widget defers a PanelRefresher through asyncExec, so it
        // runs after the current event has been handled.
        this.mergePane.getTextWidget().addListener(11, (event) -> {
            this.mainPanel.getContainer().getDisplay().asyncExec(new PanelRefresher(this));
        });
        // Slider event type 13 resyncs every pane, redraws visible lines and both connectors;
        // event type 11 only resyncs the current pane.
        this.mainPanel.addSliderListener((Listener) (event) -> {
            if (event.type == 13) {
                this.paneSynchronizer.syncAll();
                this.leftPane.refreshVisibleLines();
                this.rightPane.refreshVisibleLines();
                this.mergePane.refreshVisibleLines();
                this.leftSyncUpdater.refresh();
                this.rightSyncUpdater.refresh();
            }
            else if (event.type == 11) {
                this.paneSynchronizer.syncCurrent();
            }

        });
        // A single listener shared by all three panes forwards each caret move to caretListeners,
        // then tells the group listeners.
        CaretListener caretListener = (line, column, offset) -> {
            for (CaretListener each : (List<CaretListener>) this.caretListeners) {
                each.caretMoved(line, column, offset);
            }

            this.notifyCaretChanged();
        };
        this.leftPane.addDecorator(caretListener);
        this.rightPane.addDecorator(caretListener);
        this.mergePane.addDecorator(caretListener);
        // Aligns the panes once before first display.
        this.paneSynchronizer.syncCurrent();
        this.leftPane.setName("left");
        this.rightPane.setName("right");
        this.mergePane.setName("merge");
        context.register(this);
        registry.register(this);
    }

    @Override
    public final void addGroupListener(@NotNull GroupChangeListener listener) {
        this.groupListeners.add(listener);
    }

    /**
     * Updates the panes first, then the connectors that depend on their lines, then the
     * highlights; also passed to MergeController as its refresh callback.
     */
    public final void refresh() {
        this.leftPane.update();
        this.rightPane.update();
        this.mergePane.update();
        this.leftSyncUpdater.refresh();
        this.rightSyncUpdater.refresh();
        this.refreshViews();
    }

    /**
     * Navigation uses this to choose between selecting line ranges and only selecting nodes.
     */
    public final boolean isDisplayed() {
        return this.mainPanel.getContainer().isVisible();
    }

    @Override
    public final void setWrapping(boolean visible) {
        this.mainPanel.setContentVisible(visible);
    }

    @Override
    public TextEditor getActiveEditor() {
        // Returns the lines of whichever pane is current, so the result changes as focus moves.
        return this.getCurrentPane().getLines();
    }

    @Override
    protected void onFontChanged(@NotNull Font font) {
        this.leftPane.setFont(font);
        this.rightPane.setFont(font);
        this.mergePane.setFont(font);
        this.leftSyncUpdater.refresh();
        this.rightSyncUpdater.refresh();
        this.paneSynchronizer.syncCurrent();
        this.refreshViews();
        this.mainPanel.getContainer().setRedraw(true);
    }

    @Override
    public final void setCaretOffset(int zoom) {
        this.leftPane.setTabWidth(zoom);
        this.rightPane.setTabWidth(zoom);
        this.mergePane.setTabWidth(zoom);
    }

    @Override
    public final void setSelectionAnchor(int position) {
        this.leftPane.setLineSpacing(position);
        this.rightPane.setLineSpacing(position);
        this.mergePane.setLineSpacing(position);
    }

    @Override
    public void setPanesEnabled(boolean enabled) {
        this.leftPane.setViewEnabled(enabled);
        this.rightPane.setViewEnabled(enabled);
        this.mergePane.setViewEnabled(enabled);
    }

    @Override
    public void setOptions(@NotNull LineCompareOptions options) {
        this.displayMode = options;
    }

    @Override
    public void reload() {
        this.registry.register(this);
        this.restoreRevisions();
        this.refresh();
        this.applyStyle();
    }

    @Override
    public boolean hasChange(boolean next) {
        MergeEditorPane pane = this.getCurrentPane();
        return next ? pane.hasNextChange() : pane.hasPreviousChange();
    }

    @Override
    public void navigate(boolean next) {
        this.navigateToHunk(next);
    }

    @Override
    @NotNull
    public Language getLanguage() {
        Language language = this.mergePane.getTextStyle();
        if (language != Language.None) {
            return language;
        } else {
            Language leftLanguage = this.leftPane.getTextStyle();
            Language rightLanguage = this.rightPane.getTextStyle();
            language = leftLanguage != Language.None ? leftLanguage : rightLanguage;
            return language;
        }
    }

    @Override
    public void setRenderState(@NotNull Language state) {
        this.revisionsDirty = true;
        this.leftPane.setTextStyle(state);
        this.leftPane.update();
        this.rightPane.setTextStyle(state);
        this.rightPane.update();
        this.mergePane.setTextStyle(state);
        this.mergePane.update();
    }

    @Override
    public boolean isDisposed() {
        return this.mainPanel.hasDisposedControl();
    }

    @NotNull
    public final MergeEditorPane getCurrentPane() {
        MergeEditorPane pane = (MergeEditorPane)this.currentPaneHolder.getSelected();
        return pane;
    }

    @NotNull
    public final Control getControl() {
        Composite composite = this.mainPanel.getContainer();
        return composite;
    }

    @NotNull
    public MergeEditorPane getLeftPane() {
        MergeEditorPane leftPane = this.leftPane;
        return leftPane;
    }

    @NotNull
    public MergeEditorPane getMergePane() {
        MergeEditorPane mergePane = this.mergePane;
        return mergePane;
    }

    @NotNull
    public MergeEditorPane getRightPane() {
        MergeEditorPane rightPane = this.rightPane;
        return rightPane;
    }

    public final void applySettings(@NotNull MergeLayout layout) {
        this.mainPanel.setMode(layout);
    }

    @NotNull
    public final MergeLayout getSettings() {
        MergeLayout layout = this.mainPanel.getMode();
        return layout;
    }

    /**
     * The panes themselves are returned as SnapshotSource, so callers read live pane state.
     */
    @NotNull
    public final SnapshotSource getRightWriter() {
        MergeEditorPane writer = this.rightPane;
        return writer;
    }

    @NotNull
    public final SnapshotSource getMergeWriter() {
        MergeEditorPane writer = this.mergePane;
        return writer;
    }

    /**
     * true maps to CHARACTERS, false to NONE; NONE makes hasApplicableChange and isMergeResolvable
     * return false whenever this pane is the target.
     */
    private void setLeftCharacterMode(boolean characters) {
        this.leftPane.setSelectionMode(characters ? TextSelectionMode.CHARACTERS : TextSelectionMode.NONE);
        this.leftSyncUpdater.refresh();
    }

    public final void setRightCharacterMode(boolean characters) {
        this.rightPane.setSelectionMode(characters ? TextSelectionMode.CHARACTERS : TextSelectionMode.NONE);
        this.rightSyncUpdater.refresh();
    }

    /**
     * The merge pane sits between both connectors, so both are refreshed.
     */
    public final void setMergeCharacterMode(boolean characters) {
        this.mergePane.setSelectionMode(characters ? TextSelectionMode.CHARACTERS : TextSelectionMode.NONE);
        this.leftSyncUpdater.refresh();
        this.rightSyncUpdater.refresh();
    }

    /**
     * Sets selection modes from the edited flags, stores titles, clears revisionsDirty, loads
     * items and per-title languages into diffState, then refreshes. Each call adds one more
     * CompletionCallbackAdapter to the merge pane.
     */
    public final void loadDocument(@NotNull MergeSidesInfo side, boolean ignoreWhitespace, boolean updateMergeView, @NotNull Runnable callback) {
        this.setLeftCharacterMode(side.isLeftEdited());
        this.setRightCharacterMode(side.isRightEdited());
        this.setMergeCharacterMode(side.isBaseEdited());
        this.leftRevisionId = side.getLeftTitle();
        this.rightRevisionId = side.getRightTitle();
        this.mergeRevisionId = side.getBaseTitle();
        this.ignoreWhitespace = ignoreWhitespace;
        this.revisionsDirty = false;
        this.diffState.setContents(side.getLeftItems(), side.getRightItems(), side.getBaseItems(), this.revisionResolver.findLanguage(this.leftRevisionId), this.revisionResolver.findLanguage(this.rightRevisionId), this.revisionResolver.findLanguage(this.mergeRevisionId));
        if (updateMergeView) {
            this.mergePane.showSelection();
        }

        this.refresh();
        this.mergePane.addViewListener(new CompletionCallbackAdapter(this, callback));
    }

    public final void addCaretListener(@NotNull CaretListener listener) {
        this.caretListeners.add(listener);
    }

    /**
     * The returned source checks it runs on the SWT thread and copies the merge lines when called,
     * not when created.
     */
    public final TextLinesSource createMergeProvider() {
        return () -> {
            DisplayManager.checkSwtThread();
            return TextLines.fromText(this.mergePane.getLines());
        };
    }

    public final TextLinesSource createRightProvider() {
        return () -> {
            DisplayManager.checkSwtThread();
            return TextLines.fromText(this.rightPane.getLines());
        };
    }

    /**
     * First checks the target pane is not in NONE mode: with fromLeft, the right pane if current,
     * else merge; without it, the left pane if current, else merge. Then a side pane needs a
     * current node, and the merge pane needs a current link whose chosen side's content reports
     * isVisible false.
     */
    public final boolean hasApplicableChange(boolean fromLeft) {
        MergeEditorPane pane = this.getCurrentPane();
        if (fromLeft) {
            if (pane == this.rightPane) {
                if (this.rightPane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
                    return false;
                }
            } else if (this.mergePane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
                return false;
            }
        } else if (pane == this.leftPane) {
            if (this.leftPane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
                return false;
            }
        } else if (this.mergePane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
            return false;
        }

        if (pane == this.leftPane) {
            return this.leftPane.getCurrentNode() != null;
        } else if (pane == this.rightPane) {
            return this.rightPane.getCurrentNode() != null;
        } else {
            // A current pane other than the three known ones fails this assertion.
            Assertions.assertTrue(pane == this.mergePane);
            LinkedBlock link = (LinkedBlock)this.mergePane.getCurrentNode();
            if (link == null) {
                return false;
            } else {
                ResultView sideResult = fromLeft ? link.getLeft() : link.getRight();
                return !((DiffBlockType)sideResult.getContent()).isVisible();
            }
        }
    }

    /**
     * A current side pane applies its own current node; the merge pane applies the left or right
     * side of its current link. A missing current node makes the call do nothing.
     */
    public final void applyChange(boolean fromLeft) {
        MergeEditorPane pane = this.getCurrentPane();
        ResultView sideResult;
        LinkedBlock link;
        if (pane == this.leftPane) {
            sideResult = (ResultView)this.leftPane.getCurrentNode();
            if (sideResult == null) {
                return;
            }

            link = sideResult.getResult();
            this.leftApplier.applyChange((NodeListEntry)sideResult, (NodeListEntry)link, fromLeft);
        } else if (pane == this.rightPane) {
            sideResult = (ResultView)this.rightPane.getCurrentNode();
            if (sideResult == null) {
                return;
            }

            link = sideResult.getResult();
            this.rightApplier.applyChange((NodeListEntry)link, (NodeListEntry)sideResult, fromLeft);
        } else {
            Assertions.assertTrue(pane == this.mergePane);
            link = (LinkedBlock)this.mergePane.getCurrentNode();
            if (link == null) {
                return;
            }

            if (fromLeft) {
                sideResult = link.getLeft();
                this.leftApplier.applyChange((NodeListEntry)sideResult, (NodeListEntry)link, true);
            } else {
                sideResult = link.getRight();
                this.rightApplier.applyChange((NodeListEntry)link, (NodeListEntry)sideResult, false);
            }
        }

    }

    /**
     * True only in the merge pane, in a mode other than NONE, on a current link whose left and
     * right content both report isVisible false.
     */
    public final boolean isMergeResolvable() {
        if (this.getCurrentPane() != this.mergePane) {
            return false;
        } else if (this.mergePane.getLines().getSelectionMode() == TextSelectionMode.NONE) {
            return false;
        } else {
            LinkedBlock link = (LinkedBlock)this.mergePane.getCurrentNode();
            if (link == null) {
                return false;
            } else {
                return !((DiffBlockType)link.getLeft().getContent()).isVisible() && !((DiffBlockType)link.getRight().getContent()).isVisible();
            }
        }
    }

    /**
     * Works only from the merge pane with a current link; fromLeft puts the left side's lines
     * first and the right side's after them, otherwise the reverse.
     */
    public final void moveBlock(boolean fromLeft) {
        if (this.getCurrentPane() == this.mergePane) {
            if (this.mergePane.getCurrentNode() != null) {
                LinkedBlock link = (LinkedBlock)this.mergePane.getCurrentNode();
                if (link == null) {
                    return;
                }

                if (fromLeft) {
                    this.replaceChunk(this.leftPane, this.rightPane, link, link.getLeft(), link.getRight());
                } else {
                    this.replaceChunk(this.rightPane, this.leftPane, link, link.getRight(), link.getLeft());
                }

            }
        }
    }

    public final void addStateListener(@NotNull MergerLayoutListener stateListener) {
        this.stateListeners.add(stateListener);
    }

    /**
     * Scans every merge row and returns true on the first row flagged as changed; null rows are
     * skipped, so an empty pane gives false.
     */
    public final boolean hasUnresolvedConflict() {
        int count = this.mergePane.getRowCount();

        for(int i = 0; i < count; ++i) {
            ChangeFlagNode changeFlag = (ChangeFlagNode)this.mergePane.getRow(i);
            if (changeFlag != null && changeFlag.isChanged()) {
                return true;
            }
        }

        return false;
    }

    public void setStatusListener(@NotNull ThreePaneApplyLabels statusListener) {
        this.labels = statusListener;
    }

    /**
     * Providers run in the given order each time a menu is built; each null entry only marks that
     * a separator is needed.
     */
    private void addMenuItems(MergeEditorPane pane, MenuItemProvider... providers) {
        pane.addMenuItemProvider((MenuItemProvider) (menu, row, menuContext) -> {
            for (MenuItemProvider provider : providers) {
                if (provider != null) {
                    provider.createMenuItems(menu, row, menuContext);
                } else {
                    menuContext.markSeparatorNeeded();
                }
            }

        });
    }

    private void applyStyle() {
        this.styleApplier.refresh(this.displayMode);
    }

    /**
     * Needs both side indices to be non-empty and all six bounds to be found, and does nothing if
     * either read line count differs from its span. Example: source 10..13, other 20..22, merge
     * 15..16 removes 5 rows from the index, replaces 15..16 with 3 lines, then inserts 2 at row 18
     * with equal bounds.
     */
    private void replaceChunk(MergeEditorPane sourcePane, MergeEditorPane otherPane, LinkedBlock link, ResultView sourceSide, ResultView otherSide) {
        GraphPositionCache cache1 = sourcePane.getNodeIndex();
        GraphPositionCache cache2 = otherPane.getNodeIndex();
        if (!cache1.isEmpty() && !cache2.isEmpty()) {
            GraphPositionCache mergeCache = this.mergePane.getNodeIndex();
            Integer start1 = cache1.getStart(sourceSide);
            Integer end1 = cache1.getEnd(sourceSide);
            Integer start2 = cache2.getStart(otherSide);
            Integer end2 = cache2.getEnd(otherSide);
            Integer start3 = mergeCache.getStart(link);
            Integer end3 = mergeCache.getEnd(link);
            if (start1 != null && end1 != null && start2 != null && end2 != null && start3 != null && end3 != null) {
                int sourceStart = start1;
                int sourceEnd = end1;
                int otherStart = start2;
                int otherEnd = end2;
                int mergeStart = start3;
                int mergeEnd = end3;
                String[] lines1 = sourcePane.getLinesRange(sourceStart, sourceEnd);
                String[] lines2 = otherPane.getLinesRange(otherStart, otherEnd);
                if (lines1.length == sourceEnd - sourceStart && lines2.length == otherEnd - otherStart) {
                    mergeCache.removeRow(link, sourceEnd - sourceStart + otherEnd - otherStart);
                    this.mergePane.replaceLines(mergeStart, mergeEnd, lines1);
                    int target = mergeStart + sourceEnd - sourceStart;
                    int targetEnd = target;
                    // at the end of the merged text, the trailing empty line is replaced as well
                    if (target == this.mergePane.getRowCount() - 1 && otherEnd == otherPane.getRowCount() && this.mergePane.getLineText(this.mergePane.getRowCount() - 1).isEmpty()) {
                        targetEnd = target + 1;
                    }

                    this.mergePane.replaceLines(target, targetEnd, lines2);
                }
            }
        }
    }

    /**
     * Selects a block in the current pane, resolves its link (a ResultView through getResult,
     * otherwise the block itself) and mirrors the link's sides into the other panes, leaving the
     * current pane as it is.
     */
    private void navigateToHunk(boolean next) {
        MergeEditorPane pane = this.getCurrentPane();
        // true takes getSelectedNode and false takes findNextNode.
        MergeBlock block = next ? (MergeBlock) pane.getSelectedNode() : (MergeBlock) pane.findNextNode();
        pane.select(block);

        LinkedBlock link;
        if (block instanceof ResultView) {
            ResultView result = (ResultView) block;
            link = result.getResult();
        } else {
            link = (LinkedBlock)block;
        }

        ResultView left = null;
        ResultView right = null;
        if (link != null) {
            left = link.getLeft();
            right = link.getRight();
        }

        // While displayed, the other panes get line-range selections, which needs index positions;
        // when hidden, plain node selection is enough.
        if (this.isDisplayed()) {
            if (left != null && pane != this.leftPane) {
                this.applyChunkRange(this.leftPane, left);
            }

            if (right != null && pane != this.rightPane) {
                this.applyChunkRange(this.rightPane, right);
            }

            if (link != null && pane != this.mergePane) {
                this.applyChunkRange(this.mergePane, link);
            }
        } else {
            if (left != null && pane != this.leftPane) {
                this.leftPane.select(left);
            }

            if (right != null && pane != this.rightPane) {
                this.rightPane.select(right);
            }

            if (link != null && pane != this.mergePane) {
                this.mergePane.select(link);
            }
        }

        pane.showSelection();
    }

    /**
     * Skipped while revisionsDirty is set, so a language forced through setRenderState survives
     * reload.
     */
    private void restoreRevisions() {
        if (!this.revisionsDirty) {
            this.leftPane.setTextStyle(this.leftRevisionId != null ? this.revisionResolver.findLanguage(this.leftRevisionId) : Language.None);
            this.rightPane.setTextStyle(this.rightRevisionId != null ? this.revisionResolver.findLanguage(this.rightRevisionId) : Language.None);
            this.mergePane.setTextStyle(this.mergeRevisionId != null ? this.revisionResolver.findLanguage(this.mergeRevisionId) : Language.None);
        }

    }

    /**
     * Rebuilds scroll sync from side A's blocks, passing false.
     */
    final void updateDiff() {
        TripleIterator nodes = new TripleIterator(this.diffState.getSideA());
        this.paneSynchronizer.refresh(false, nodes);
    }

    /**
     * Returns false if the left index is empty, if no side C block reports isVisible false, or if
     * the first such block has neither side; otherwise selects it in the merge pane, mirrors it
     * into both sides and scrolls it into view.
     */
    final boolean selectFirstDiff() {
        if (this.leftPane.getNodeIndex().isEmpty()) {
            return false;
        } else {
            LinkedBlock first = null;
            for (MergeBlock block : (Iterable<MergeBlock>) (Iterable) this.diffState.getSideC()) {
                if (!((DiffBlockType)block.getContent()).isVisible()) {
                    first = (LinkedBlock)block;
                    break;
                }
            }

            if (first == null) {
                return false;
            } else if (first.getLeft() == null && first.getRight() == null) {
                return false;
            } else {
                this.mergePane.select(first);
                if (this.isDisplayed()) {
                    this.paneSynchronizer.onPaneScrolled(this.mergePane);
                    this.applyChunkRange(this.leftPane, first.getLeft());
                    this.applyChunkRange(this.rightPane, first.getRight());
                } else {
                    this.leftPane.select(first.getLeft());
                    this.rightPane.select(first.getRight());
                }

                this.mergePane.showSelection();
                return true;
            }
        }
    }

    /**
     * Selects nothing when the block has no start or no end in this pane's index.
     */
    private void applyChunkRange(@NotNull MergeEditorPane pane, @NotNull MergeBlock block) {
        GraphPositionCache cache = pane.getNodeIndex();
        Integer position1 = cache.getStart(block);
        Integer position2 = cache.getEnd(block);
        if (position1 != null && position2 != null) {
            pane.selectRange(position1.intValue(), position2.intValue());
        }

    }

    /**
     * Side A colours the left pane, B the right pane and C the merge pane.
     */
    final void refreshViews() {
        if (this.diffState != null) {
            this.leftPane.setHighlights(this.diffState.getSideA(), this.leftRange);
            this.rightPane.setHighlights(this.diffState.getSideB(), this.rightRange);
            this.mergePane.setHighlights(this.diffState.getSideC(), this.mergeRange);
        }
    }

    /**
     * Each group listener receives this instance, not the pane that moved.
     */
    final void notifyCaretChanged() {
        for (GroupChangeListener listener : (List<GroupChangeListener>) this.groupListeners) {
            listener.notifyGroupChanged(this);
        }

    }
}
