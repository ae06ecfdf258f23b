package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Edits the message of the one selected step of the rewrite history dialog; the edited message
 * replaces the step's message once the editor is confirmed.
 */
class EditStepMessageAction extends SelectionFilter<SelectionModel> {
  final RewriteHistoryDialog dialog;
  final ControlState table;

  EditStepMessageAction(RewriteHistoryDialog dialog, SelectionModel selectionModel, ControlState table) {
    super(selectionModel);
    this.dialog = dialog;
    this.table = table;
  }

  /**
   * Exactly one step must be selected.
   */
  @Override
  protected boolean accepts(@NotNull SelectionModel selectionModel) {
    return super.accepts(selectionModel) && selectionModel.getSelectionCount() == 1;
  }

  @Override
  protected void execute(@NotNull SelectionModel selectionModel) {
    // accepts lets only a single selection through, so the selected row is expected here; it is
    // taken as a RebaseEntry.
    RebaseEntry step = (RebaseEntry) Assertions.requireNotNull(selectionModel.getSingleSelected());
    String message = step.getMessageText();
    // The step's current message fills the editor before the user changes it.
    EditMessageDialog editor = dialog.createMessageEditor(message, message, "Edit Message", "Enter the new message of the commit.");
    editor.show(new SquashMessageAction(this, step, editor));
  }
}
