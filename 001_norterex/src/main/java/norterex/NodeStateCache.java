/*
 * Lazily creates one TreeNodeInfo per FsPath node and returns that same instance on later calls.
 * The first time a node is seen it is also appended to items, so items lists every node that has a
 * state, in first-request order.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class NodeStateCache {
   final List items = new ArrayList(); // Nodes with state
   private final Map stateMap = new HashMap();

   protected TreeNodeInfo getState(@NotNull FsPath node) {
      TreeNodeInfo state = (TreeNodeInfo)stateMap.get(node);
      if (state == null) {
         state = new TreeNodeInfo();
         items.add(node);
         stateMap.put(node, state);
      }

      return state;
   }
}
