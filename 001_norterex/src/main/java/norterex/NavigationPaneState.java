/*
 * Holds its own copies of a property map and a flag set, so later changes to the caller's
 * collections do not reach it.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class NavigationPaneState {

  private final Map properties;
  private final Set flags;

  protected static boolean sameState(NavigationPaneState a, NavigationPaneState b) {
    if (Objects.equals(a.flags, b.flags)
        && Objects.equals(a.properties.keySet(), b.properties.keySet())) {
      // The key sets are equal, so walking a's keys covers b too. Equal but distinct value objects
      // still count as different.
      for (WorkflowPath key : (Set<WorkflowPath>) a.properties.keySet()) {
        // values are compared by identity
        if (a.properties.get(key) != b.properties.get(key)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  protected NavigationPaneState(Map props, Set fl) {
    properties = props != null ?
                     new HashMap(props):
                     new HashMap();
    // fl must not be null, because HashSet's copy constructor throws NullPointerException, whereas
    // a null props gives an empty map.
    flags = new HashSet(fl);
  }
}
