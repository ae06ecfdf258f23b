package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes the selected steps of the rewrite history dialog into one, after the user has edited
 * the message of the combined commit; the combined step takes the place of the top-most one.
 */
class SquashAction extends SelectionFilter<SelectionModel> {
  final RewriteHistoryDialog dialog;
  final ControlState table;

  SquashAction(RewriteHistoryDialog dialog, SelectionModel selectionModel, ControlState table) {
    super(selectionModel);
    this.dialog = dialog;
    this.table = table;
  }

  /**
   * At least two steps are needed to squash.
   */
  @Override
  protected boolean accepts(@NotNull SelectionModel selectionModel) {
    return super.accepts(selectionModel) && selectionModel.getSelectionCount() >= 2;
  }

  @Override
  protected void execute(@NotNull SelectionModel selectionModel) {
    // The steps are taken in list order, so the combined commit keeps their order.
    List<RebaseEntry> removed = new ArrayList<>();
    for (RebaseEntry step : dialog.steps) {
      if (selectionModel.getItems().contains(step)) {
        removed.add(step);
      }
    }
    // The selection may hold items that are not steps of the dialog, so fewer than two can remain.
    if (removed.size() < 2) {
      return;
    }
    // The combined step goes where the first selected step in list order stood.
    int insertIndex = dialog.steps.indexOf(removed.getFirst());
    // Duplicate messages are dropped, so two steps with the same text contribute it once.
    String message = AbstractSquashAction.joinUniqueMessages(removed, step -> ((RebaseEntry) step).getMessageText());
    EditMessageDialog editor = dialog.createMessageEditor(message, message, "Squash Commits", "Enter the message of the squashed commit.");
    editor.show(new SquashReplaceAction(this, removed, editor, insertIndex));
  }
}
