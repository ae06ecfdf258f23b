/*
 * Table column that shows the command line of each tool's file starter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolCommandColumn extends DelegatingComparator {

  ToolCommandColumn(ExternalToolsPreferences owner, String name) {
    super(name);
  }

  @Override
  public String toText(@NotNull Object item) {
    ExternalTool object = (ExternalTool) item;
    return object.getFileStarter().getCommandLine();
  }
}
