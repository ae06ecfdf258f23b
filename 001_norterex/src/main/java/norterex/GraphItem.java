/*
 * Any row in the graph, exposing a non-null payload object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GraphItem {
  @NotNull
  Object getPayload();
}
