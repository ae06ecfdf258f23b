package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Auto-Squash "To Top Commit": selects the top-most step that has a step with the same message
 * further down, together with all those steps.
 */
class SelectTopAction extends Action {
  final RewriteHistoryDialog dialog;
  final ControlState table;

  SelectTopAction(RewriteHistoryDialog dialog, String name, ControlState table) {
    super(name);
    this.dialog = dialog;
    this.table = table;
  }

  @Override
  protected void execute() {
    List<RebaseEntry> matches = new ArrayList<>();
    for (RebaseEntry step : dialog.steps) {
      // Each step is compared against the whole list, so the first step whose message occurs more
      // than once wins, even when its partners lie further down.
      matches = findSameMessage(step, dialog.steps);
      // The list includes the step itself, so more than one entry means at least one other step
      // shares the message.
      if (matches.size() > 1) {
        break;
      }
    }
    dialog.applyAutoSquash(matches.size() > 1 ? matches : new ArrayList<>(), table);
  }

  /**
   * The steps, in list order, whose normalized message equals the one of the given step.
   */
  @NotNull
  static List<RebaseEntry> findSameMessage(@NotNull RebaseEntry step, @NotNull List<RebaseEntry> steps) {
    String message = AbstractSquashAction.normalizeCommitMessage(step.getMessageText());
    List<RebaseEntry> result = new ArrayList<>();
    // The given step is part of the result when it is in the list, so a unique message yields a
    // single entry.
    for (RebaseEntry other : steps) {
      if (message.equals(AbstractSquashAction.normalizeCommitMessage(other.getMessageText()))) {
        result.add(other);
      }
    }
    return result;
  }
}
