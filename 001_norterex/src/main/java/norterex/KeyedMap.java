/*
 * Wraps one raw HashMap, reachable within the package as entries.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class KeyedMap {

  final Map entries = new HashMap();

}
