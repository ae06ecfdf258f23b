package norterex;

import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps values by key; {@link #lastValue()} returns the value of the greatest key.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public final class SortedValueMap {
  private final SortedMap map = new TreeMap();

  // A null value removes the key, so a stored value is never null. A null from lastValue()
  // therefore means the map is empty.
  public void put(@NotNull Comparable key, @Nullable Object value) {
    if (value != null) {
      map.put(key, value);
    }
    else {
      map.remove(key);
    }
  }

  @Nullable
  public Object lastValue() {
    if (map.isEmpty()) {
      return null;
    }
    return map.get(map.lastKey());
  }
}
