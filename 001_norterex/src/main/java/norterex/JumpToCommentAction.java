package norterex;

import java.util.List;

/**
 * Jumps to the comment in the controller's table, but only when exactly one row is selected, by
 * running a JumpToCommentTask on the calling thread.
 */
class JumpToCommentAction extends Action {
  final CommentsController model;

  JumpToCommentAction(CommentsController model) {
    this.model = model;
  }

  @Override
  protected void execute() {
    List items = model.table.getSelectedRows();
    if (items.size() == 1) {
      CommentRow item = (CommentRow) items.getFirst();
      new JumpToCommentTask(item, model.actions, model.selection, model.viewState, model.listener, model.settings.getDefaultFileName(), model.executor, model.uiNotifier).run();
    }
  }
}
