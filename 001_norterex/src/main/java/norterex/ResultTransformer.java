/*
 * Visitor that copies a menu description into a MenuBuilder. Each separator requests one on the
 * target, and each action event is looked up in the ActionRegistry and the result is passed to
 * addIfPresent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResultTransformer extends MenuVisitor {
  final MenuBuilder target;
  final ActionRegistry converter;

  ResultTransformer(MainMenuFactory observer, MenuBuilder sink, ActionRegistry registry) {
    super();
    this.target = sink;
    this.converter = registry;
  }

  protected void visitSeparator() {
    this.target.markSeparatorNeeded();
  }

  protected void visitAction(@NotNull ActionEvent event) {
    this.target.addIfPresent(this.converter.findAction(event));
  }
}
