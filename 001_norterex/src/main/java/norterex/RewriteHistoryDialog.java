package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RewriteHistoryDialog extends StandardDialog {

  /**
   * Shows a Sha1Digest value as its abbreviated object id; any other value type fails the cast.
   */
  static final DisplayTextFormatter commitIdMapper = value -> ObjectIds.abbreviate((Sha1Digest) value);

  /**
   * Entries whose normalized message is shared with at least one other entry; read by the row
   * colorizer and replaced in place by updateSquashCandidates.
   */
  private final Set<RebaseEntry> squashCandidates = new HashSet<>();

  @NotNull
  final RepositoryInfo repository;

  private final CommitEnvironment options;

  final ObservableList<RebaseEntry> steps;

  public RewriteHistoryDialog(@NotNull RepositoryInfo repository, @NotNull List<TodoCommit> todoCommits, @NotNull CommitEnvironment options, boolean includesMerges, @NotNull ShellScope monitor) {
    super(2160, "sgRebaseInteractive", "Rewrite History", "Reorder or squash commits according to your needs.",
          com.miratra.norterex.Icons.getRebaseImage(),
          monitor);

    this.repository = repository;
    this.options = options;
    this.steps = new ObservableList<>();
    for (TodoCommit todoCommit : todoCommits) {
      RebaseEntry step = new RebaseEntry(todoCommit);
      if (todoCommit.pick) {
        steps.add(step);
      } else {
        // A non-pick commit with nothing before it becomes an entry of its own.
        if (steps.isEmpty()) {
          steps.add(step);
        } else {
          RebaseEntry lastStep = steps.removeLast();
          steps.add(new RebaseEntry(Arrays.asList(lastStep, step), lastStep.getMessageText()));
        }
      }
    }
    //noinspection UndesirableClassUsage
    Collections.reverse(steps);

    // Passes null because no table exists yet to redraw; this call only fills squashCandidates for
    // the hint below.
    updateSquashCandidates(null);

    // The merge warning wins; the auto-squash hint shows only when there are no merges and at
    // least one candidate exists.
    if (includesMerges) {
      setWarning("The commits to rebase contains merges. They will be flattened (replaced by normal commits)!");
    } else if (squashCandidates.size() > 0) {
      setInfo("To squash (colored) commits with similar message, use Auto-Squash button or set low-level property git.rebaseInteractive.autoSquash.");
    }

    setTitle(RebaseStrings.getRebaseInteractiveTitle());
    getLogger().setText("Rebase");
    setPlacer("rebase.interactive", 600, options.getDialogLayouts().getFirst());
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    ControlState table = new ControlState(false, panel);
    // Rows whose entry shares a normalized message with another entry get the auto-squash color; a
    // null color leaves other rows at the default.
    table.setRowColorizer(entry -> squashCandidates.contains(entry) ? com.miratra.norterex.R.AUTOSQUASHABLE : null);
    table.addColumn(new MessageColumn(this, "Message"));
    table.addColumn(new IdColumn(this, "IDs"));

    final int defaultWidth = 500;
    // Three rows in the default width; stored table settings applied next may override it.
    table.setVisibleSize(3, defaultWidth);
    table.addColumnState(options.getDialogLayouts().getSecond().getColumnState("rebase.interactive"));

    // Rows are filtered by their message with whole-word matching.
    SearchTableFunction.create(table, new MessageFilter(this, true), true);
    table.setRows(steps);
    table.packColumns();
    // The binding takes the same steps list as the table rows, and the selection model built from
    // it drives every step action below.
    ViewerInputBinding inputBinding = new ViewerInputBinding(table);
    inputBinding.setInput(steps);
    SelectionModel stepSelectionModel = SelectionModel.fromRx(inputBinding);

    // Both reordering actions edit the steps list directly, based on the current selection.
    OrderedListTable orderedListAction = new OrderedListTable(steps, stepSelectionModel, table);
    MoveToEndAction moveToEndAction = new MoveToEndAction(steps, stepSelectionModel, table);

    Action editMessageAction = createEditMessageAction(stepSelectionModel, table);
    Action squashAction = createSquashAction(stepSelectionModel, table);
    Action removeCommitAction = createDropAction(stepSelectionModel, table);

    table.addAction(editMessageAction);
    table.addAction(squashAction);
    table.addAction(orderedListAction);
    table.addAction(moveToEndAction);
    table.addAction(removeCommitAction);
    table.addDoubleClickListener(editMessageAction);
    // The context menu mirrors the buttons: edit is the default item, and separators split edit
    // and squash, the two move actions, and removal.
    table.addRowAction(menu -> {
      menu.addDefault(editMessageAction);
      menu.add(squashAction);
      menu.markSeparatorNeeded();
      menu.add(orderedListAction);
      menu.add(moveToEndAction);
      menu.markSeparatorNeeded();
      menu.add(removeCommitAction);
    });

    table.setLinkHandler(BrowserHyperlinkHandler.LINK_ACTION);

    // One handler serves both as drag source and as drop target, with move as the only drag
    // operation, and it edits the steps list.
    RebaseDropHandler dropHandler = new RebaseDropHandler(table, steps, getShellScope());
    TableDragSource.install(table, DND.DROP_MOVE, dropHandler);
    TableDropHandler.install(table, dropHandler);

    Button editMessage = ButtonFactory.createButton(editMessageAction, panel);
    Button squashButton = ButtonFactory.createButton(squashAction, panel);
    Button orderedList = ButtonFactory.createButton(orderedListAction, panel);
    Button moveToEnd = ButtonFactory.createButton(moveToEndAction, panel);
    Button removeCommit = ButtonFactory.createButton(removeCommitAction, panel);

    // Auto-Squash is a menu button rather than a single action, so it is built separately from the
    // action buttons.
    Button autoSquashButton = createAutoSquashButton(panel, table);

    uiTracker.add(editMessage);
    uiTracker.add(squashButton);
    uiTracker.add(autoSquashButton);
    uiTracker.add(orderedList);
    uiTracker.add(moveToEnd);
    uiTracker.add(removeCommit);

    GridBuilder gb = GridBuilder.forComposite(panel);
    gb.addFillColumn();
    gb.addGapColumn();
    gb.setDefaults();

    // Buttons sit in the last column, one per row; the table spans all rows in column 0 and grows
    // with the row below the buttons.
    gb.add(editMessage, gb.currentRow(), 2);
    gb.newRow();
    gb.add(squashButton, gb.currentRow(), 2);
    gb.endRow();
    gb.add(orderedList, gb.currentRow(), 2);
    gb.newRow();
    gb.add(moveToEnd, gb.currentRow(), 2);
    gb.endRow();
    gb.add(removeCommit, gb.currentRow(), 2);
    gb.endRow();
    gb.add(autoSquashButton, gb.currentRow(), 2);
    gb.grabRow();
    gb.add(table.getControl(), 0, 0, gb.getRowCount() + 1, 1);

    return panel;
  }

  @Override
  protected void populate(@NotNull ButtonPanel buttons) {
    super.populate(buttons);

    // The default button is tracked next to the table buttons; requireNotNull fails if
    // super.populate created none.
    uiTracker.add(Assertions.requireNotNull(getDefaultButton()));
  }

  @NotNull
  public List<RebaseEntry> getCommits() {
    List<RebaseEntry> result = new ArrayList<>(steps);

    //noinspection UndesirableClassUsage
    Collections.reverse(result);

    return result;
  }

  private Action createEditMessageAction(SelectionModel stepSelectionModel, ControlState table) {
    SelectionFilter editMessageAction = new EditStepMessageAction(this, stepSelectionModel, table);
    editMessageAction.setText(UiStrings.ellipsize("Edit Message"));
    // F2 with no modifier opens the message editor.
    editMessageAction.setKeyStroke(ControlLayout.of(0, SWT.F2));
    editMessageAction.refreshState();
    return editMessageAction;
  }

  private Action createSquashAction(SelectionModel stepSelectionModel, ControlState table) {
    SelectionFilter squashAction = new SquashAction(this, stepSelectionModel, table);
    squashAction.setText(UiStrings.ellipsize("Squash"));
    squashAction.setKeyStroke(ControlLayout.of(ShortcutKeys.primaryModifier, 74));
    squashAction.refreshState();
    return squashAction;
  }

  /**
   * The menu contributor creates three fresh actions, one per auto-squash strategy, each time it
   * is invoked.
   */
  private Button createAutoSquashButton(Composite panel, ControlState table) {
    MenuButtonComponent button = new MenuButtonComponent("Auto-Squash");
    button.setMenuContributor(menu -> {
      menu.add(createSelectTopAction(table));
      menu.add(createSelectNeighborsAction(table));
      menu.add(createSelectBottomAction(table));
    });
    return button.createControl(panel);
  }

  private Action createSelectTopAction(ControlState table) {
    return new SelectTopAction(this, "To Top Commit", table);
  }

  private Action createSelectNeighborsAction(ControlState table) {
    return new SelectNeighborsAction(this, "Neighboring Commits", table);
  }

  private Action createSelectBottomAction(ControlState table) {
    return new SelectBottomAction(this, "To Bottom Commit", table);
  }

  /**
   * With no matches it shows an info message and leaves the table as it is. Otherwise it passes
   * the matches to replaceItems as both the old and the new items, the same pattern
   * SquashMessageAction uses after a message edit.
   */
  void applyAutoSquash(List<RebaseEntry> squashMatches, ControlState table) {
    if (squashMatches.isEmpty()) {
      MessageDialog2.info(
          "sgRebaseInteractiveNoAutomaticSquashableCommitsFound",
          getTitle(),
          "No automatic squashable commits found.",
          "Auto-Squash searches for commits with identical messages and amend-commits them.",
          false,
          getShellScope()
      ).show(OptionHandler.NO_OP);

      return;
    }
    table.replaceItems(squashMatches, squashMatches);
  }

  private Action createDropAction(SelectionModel stepSelectionModel, ControlState table) {
    SelectionFilter removeCommitAction = new RemoveCommitAction(this, stepSelectionModel, table);
    removeCommitAction.setText(UiStrings.ellipsize(UiStrings.removeLabel()));
    removeCommitAction.setKeyStroke(ControlLayout.of(0, ShortcutKeys.keyMask));
    removeCommitAction.refreshState();
    return removeCommitAction;
  }

  /**
   * Builds an editor dialog for an entry's message whose panel is tied to this dialog's repository
   * and commit environment, reusing the first dialog layout.
   */
  @NotNull
  EditMessageDialog createMessageEditor(String oldMessage, String newMessage, String title, String description) {
    CommitMessagePanel messagePanel = CommitMessagePanel.create("New Message", repository, null, options, getShellScope());

    return new EditMessageDialog(oldMessage, messagePanel, newMessage, title, description, options.getDialogLayouts().getFirst(), getShellScope());
  }

  /**
   * Groups entries by normalized message and collects every entry from groups of two or more.
   * Example: messages 'x', 'x', 'y' make only the two 'x' entries candidates. The table is redrawn
   * only when the set changes, and not at all when it is null, as during construction.
   */
  final void updateSquashCandidates(@Nullable ControlState table) {
    Map<String, List<RebaseEntry>> map = new HashMap<>();
    for (RebaseEntry step : steps) {
      map.computeIfAbsent(
          AbstractSquashAction.normalizeCommitMessage(step.getMessageText()),
          e -> new ArrayList<>()
      ).add(step);
    }

    Set<RebaseEntry> candidates = new HashSet<>();
    for (Map.Entry<String, List<RebaseEntry>> entry : map.entrySet()) {
      // This local shadows the steps field and holds one message group's entries.
      List<RebaseEntry> steps = entry.getValue();
      if (steps.size() > 1) {
        candidates.addAll(steps);
      }
    }

    // An unchanged set means the current row colors already match, so no redraw is needed.
    if (squashCandidates.equals(candidates)) {
      return;
    }

    // preserve the set
    CollectionUtils.replaceContents(squashCandidates, candidates);

    if (table != null) {
      table.redraw();
    }
  }
}
