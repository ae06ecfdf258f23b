/*
 * Replays a menu model into a target menu builder: each separator only marks that one is needed,
 * and each action event is looked up in the registry and added only if present.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionCallback extends MenuVisitor {

  final MenuBuilder target;
  final ActionRegistry action;

  ActionCallback(ActionMenuBuilder builder, MenuBuilder target, ActionRegistry action) {
    this.target = target;
    this.action = action;
  }

  @Override
  protected void visitSeparator() {
    target.markSeparatorNeeded();
  }

  @Override
  protected void visitAction(@NotNull ActionEvent event) {
    target.addIfPresent(action.findAction(event));
  }
}
