package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Column showing the accelerator text, or null if the tool has no keystroke.
 */
class ToolAcceleratorColumn extends DelegatingComparator<ExternalTool> {

  ToolAcceleratorColumn(ExternalToolsPreferences owner, String name) {
    super(name);
  }

  @Override
  public String getText(@NotNull ExternalTool object) {
    ControlLayout shortcutKey = object.getKeystroke();
    return (shortcutKey != null) ? shortcutKey.getDisplayText() : null;
  }
}
