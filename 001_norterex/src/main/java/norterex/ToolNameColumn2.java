package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Column whose text is the tool's display name; owner is not kept.
 */
class ToolNameColumn2 extends DelegatingComparator<ExternalTool> {

  ToolNameColumn2(ExternalToolsPreferences owner, String name) {
    super(name);
  }

  @Override
  public String getText(@NotNull ExternalTool object) {
    return object.getDisplayName();
  }
}
