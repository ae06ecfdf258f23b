/*
 * Looks up strings in a raw map by an int key boxed to Integer. EMPTY shares one empty HashMap.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class IntKeyedStrings {
  public static final IntKeyedStrings EMPTY = new IntKeyedStrings(new HashMap<>());
  private final Map map;

  public IntKeyedStrings(Map map) {
    this.map = map;
  }

  public String get(int fileIndex) {
    return (String)this.map.get(fileIndex);
  }
}
