package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Column showing what a tool applies to, such as "All files" or "Refs/Commits", translated for the
 * page's composite.
 */
class ToolAppliesToColumn extends DelegatingComparator {
  private final Composite composite;

  ToolAppliesToColumn(ExternalToolsPreferences owner, String name, Composite composite) {
    super(name);
    this.composite = composite;
  }

  @Override
  public String toText(@NotNull Object item) {
    // Every item must be an ExternalTool, or the cast throws ClassCastException. The composite is
    // passed along for the translation.
    return ExternalToolsPreferences.describeTarget((ExternalTool) item, composite);
  }
}
