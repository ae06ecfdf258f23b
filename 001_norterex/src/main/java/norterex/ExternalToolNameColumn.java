/*
 * Table column that renders an external tool row as its display name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ExternalToolNameColumn extends DelegatingComparator {

  ExternalToolNameColumn(ExternalToolsPreferences owner, String name) {
    super(name);
  }

  @Override
  public String toText(@NotNull Object item) {
    ExternalTool object = (ExternalTool) item;
    return object.getDisplayName();
  }
}
