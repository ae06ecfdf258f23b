/*
 * Conflict solver panel that turns abstract action ids into working behaviour for one three-way
 * merge view. The static registerMenus gives the conflict-specific ids their names, menu category
 * and accelerators. The constructor binds each supported id to an implementation, and the readOnly
 * flag decides whether the save model and editing actions exist. createMenuBar then lays those ids
 * out as a toolbar resolved through this panel's action registry. registerActions hands the same
 * registry to ConflictActions.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictSolverView extends ManagedPanel {
  private final FileCompareModel fileModel;
  private final ConflictActions conflictActions;

  /**
   * Every mapping gets the given menu category. Previous and next conflict share one key code, and
   * previous adds one extra modifier bit to primaryModifier. The four layout actions share a
   * single modifier mask and use consecutive key codes 49 to 52, in the order All, Left/Merge,
   * Merge/Right, Left-Right-above-Merge.
   */
  public static void registerMenus(String menu, NameMapping mapping) {
    mapping.add(CompareActions.takeLeftRight, ConflictLabels.takeLeftThenRightLabel()).setCategory(menu);
    mapping.add(CompareActions.takeRightLeft, ConflictLabels.takeRightThenLeftLabel()).setCategory(menu);
    mapping.add(ConflictActions.openBase, ConflictSolverTexts.getOpenBaseFileChanges()).setCategory(menu);
    mapping.add(ConflictActions.gotoPreviousConflict, ConflictSolverTexts.getPreviousConflict()).setCategory(menu).setAccelerator(ShortcutKeys.primaryModifier | 131072, 75);
    mapping.add(ConflictActions.gotoNextConflict, ConflictSolverTexts.getNextConflict()).setCategory(menu).setAccelerator(ShortcutKeys.primaryModifier, 75);
    mapping.add(ConflictActions.layoutAll, "View All").setCategory(menu).setAccelerator(393216, 49);
    mapping.add(ConflictActions.layoutLeftMerge, "View Left and Base/Merge").setCategory(menu).setAccelerator(393216, 50);
    mapping.add(ConflictActions.layoutRightMerge, "View Base/Merge and Right").setCategory(menu).setAccelerator(393216, 51);
    mapping.add(ConflictActions.layoutLeftRightAboveMerge, "View Left and Right Above Base/Merge").setCategory(menu).setAccelerator(393216, 52);
  }

  /**
   * Binds each action id to an implementation; ids left unbound here have no behaviour from this
   * view.
   */
  public ConflictSolverView(@NotNull HighlightContext highlight, @NotNull ShellScope parent, @NotNull LinkPair frames, @NotNull TitleListener title, @NotNull FrameWindow window, @NotNull WindowPlacementProvider placementProvider, boolean readOnly, @Nullable Action baseOpen, @NotNull ConflictActions conflictActions, @NotNull ManagerProvider managers, @NotNull SearchSettingsHolder searchSettings) {
    super(conflictActions.getDecorator(), managers);
    this.conflictActions = conflictActions;
    // A read-only view gets no FileCompareModel, so getFileModel returns null and save is never
    // bound.
    this.fileModel = readOnly ? null : new FileCompareModel(title, parent);
    if (this.fileModel != null) {
      bind(ConflictActions.save, this.fileModel);
    }
    // openBase is bound only when a handler is supplied, although createMenuBar always places its
    // item.
    if (baseOpen != null) {
      bind(ConflictActions.openBase, baseOpen);
    }
    bind(BaseWindow.FILE_CLOSE, window.getCloseAction());
    // Full screen is bound only where BaseWindow reports support for it.
    if (BaseWindow.FULL_SCREEN_SUPPORTED) {
      bind(BaseWindow.FULL_SCREEN, window.getFullScreenAction());
    }
    bind(BaseWindow.MAXIMIZE, window.getZoomAction());
    bind(BaseWindow.MINIMIZE, window.getMinimizeAction());
    // Copy is bound in every mode; undo, redo, cut, paste and the four take actions are bound only
    // when the view is writable.
    bind(EditorActions.copyAction, new FirstNodeSelectAction(highlight));
    if (!readOnly) {
      bind(EditorActions.undoAction, new ExpandAllAction(highlight));
      bind(EditorActions.redoAction, new NonNullNodeAction(highlight));
      bind(EditorActions.cutAction, new CharacterNodeSelectAction(highlight));
      bind(EditorActions.pasteAction, new CharacterNodeFilterAction(highlight));
      // The boolean selects the side: true for left and false for right. For TakeBothSidesAction,
      // true means left then right, matching takeLeftRight.
      bind(CompareActions.takeLeft, new MergerToggleAction(highlight, true));
      bind(CompareActions.takeLeftRight, new TakeBothSidesAction(highlight, true));
      bind(CompareActions.takeRight, new MergerToggleAction(highlight, false));
      bind(CompareActions.takeRightLeft, new TakeBothSidesAction(highlight, false));
    }
    bind(ConflictActions.layoutAll, new LayoutModeToggle(MergeLayout.LEFT_MERGE_RIGHT, highlight));
    bind(ConflictActions.layoutLeftMerge, new LayoutModeToggle(MergeLayout.LEFT_MERGE, highlight));
    bind(ConflictActions.layoutLeftRightAboveMerge, new LayoutModeToggle(MergeLayout.LEFT_RIGHT_MERGE, highlight));
    bind(ConflictActions.layoutRightMerge, new LayoutModeToggle(MergeLayout.MERGE_RIGHT, highlight));
    // The second element of frames must be a CompareSettingsHolder, or this cast throws
    // ClassCastException.
    CompareActions.addCompareActions(highlight, ((CompareSettingsHolder) frames.getSecond()).getSettings(), getContainer(), getActionDecorator());
    HighlightRunner.highlight(frames, parent, highlight, getContainer(), getActionDecorator());
    EditorActions.registerSearchActionsFor(highlight, !readOnly, searchSettings, parent, getContainer(), getActionDecorator());
    bind(EditorActions.gotoLineAction, new GoToLineTreeAction(highlight, parent));
    bind(CompareActions.previousDiff, DiffNavigationAction.previous(highlight));
    bind(CompareActions.nextDiff, DiffNavigationAction.next(highlight));
    // The boolean gives the direction: false moves to the previous conflict and true to the next.
    bind(ConflictActions.gotoPreviousConflict, new ThreeWayToggleAction(highlight, false));
    bind(ConflictActions.gotoNextConflict, new ThreeWayToggleAction(highlight, true));
  }

  public FileCompareModel getFileModel() {
    return this.fileModel;
  }

  /**
   * Builds the toolbar inside shell from action ids split into groups by stretches. Each item gets
   * its behaviour from the binding made in the constructor through the action registry.
   */
  public Control createMenuBar(Shell shell) {
    ToolbarModel model = new ToolbarModel();
    model.addItem(ConflictActions.openBase);
    model.addItem(ConflictActions.save);
    model.addStretch(false);
    CompareActions.addNavigationItems(model);
    model.addStretch(false);
    model.addItem(CompareActions.takeLeftRight);
    model.addItem(CompareActions.takeLeft);
    model.addItem(CompareActions.takeRight);
    model.addItem(CompareActions.takeRightLeft);
    model.addStretch(false);
    model.addItem(ConflictActions.layoutLeftMerge);
    model.addItem(ConflictActions.layoutAll);
    model.addItem(ConflictActions.layoutRightMerge);
    model.addItem(ConflictActions.layoutLeftRightAboveMerge);
    // Only this stretch passes true, and it sets the conflict navigation pair apart from the
    // groups before it.
    model.addStretch(true);
    model.addItem(ConflictActions.gotoPreviousConflict);
    model.addItem(ConflictActions.gotoNextConflict);
    return PanelBuilder.buildInShell(model, getActionRegistry(), shell);
  }

  /**
   * Delegates to ConflictActions with this panel's registry and the given window.
   */
  public void registerActions(FrameWindow window) {
    this.conflictActions.register(getActionRegistry(), window);
  }
}
