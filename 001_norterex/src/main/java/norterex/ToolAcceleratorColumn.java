/*
 * Table column that shows a tool's keystroke display text, or null when the tool has no keystroke.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolAcceleratorColumn extends DelegatingComparator {

  ToolAcceleratorColumn(ExternalToolsPreferences owner, String name) {
    super(name);
  }

  @Override
  public String toText(@NotNull Object item) {
    ExternalTool object = (ExternalTool) item;
    ControlLayout shortcutKey = object.getKeystroke();
    return (shortcutKey != null) ? shortcutKey.getDisplayText() : null;
  }
}
