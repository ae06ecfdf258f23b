/*
 * Action that copies the keys of the selected properties to the clipboard, enabled only while the
 * selection holds at least one item. The Object overloads cast to SelectionModel and forward.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CopyKeyAction extends SelectionFilter {

  CopyKeyAction(LowLevelPropertiesPage page, SelectionModel selection) {
    super(selection);
    setText("Copy Key");
    refreshState();
  }

  @Override
  protected boolean accepts(@NotNull SelectionModel selection) {
    return super.accepts(selection) && selection.getSelectionCount() > 0;
  }

  protected void copyKeysToClipboard(@NotNull SelectionModel selection) {
    List<Property> items = selection.getItems();
    if (items.isEmpty()) return;

    // Keys are joined by line breaks, e.g. keys a and b give a, a newline, then b; a newline is
    // added only once text already exists.
    StringBuilder sb = new StringBuilder();
    for (Property n : items) {
      if (sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(n.getKey());
    }

    DisplayManager.copyToClipboard(sb.toString());
  }

  @Override
  protected void execute(@NotNull Object o) {
    copyKeysToClipboard((SelectionModel) o);
  }

  @Override
  protected boolean accepts(@NotNull Object o) {
    return accepts((SelectionModel) o);
  }
}
