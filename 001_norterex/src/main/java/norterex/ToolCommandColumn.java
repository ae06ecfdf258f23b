package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Column showing the tool's command line; owner is not kept.
 */
class ToolCommandColumn extends DelegatingComparator<ExternalTool> {

  ToolCommandColumn(ExternalToolsPreferences owner, String name) {
    super(name);
  }

  @Override
  public String getText(@NotNull ExternalTool object) {
    return object.getFileStarter().getCommandLine();
  }
}
