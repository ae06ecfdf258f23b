/*
 * Null-object ToolContext behind ToolContext.EMPTY, reporting no variables, no title and no
 * selected files.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyToolContext implements ToolContext {

  @NotNull
  @Override
  public Map getVariables() {
    return Collections.emptyMap();
  }

  @Nullable
  @Override
  public String getTitle() {
    // The title is the only member given as null rather than as an empty value, which @Nullable on
    // the interface permits.
    return null;
  }

  @NotNull
  @Override
  public Collection getSelectedFiles() {
    return Collections.emptyList();
  }
}
