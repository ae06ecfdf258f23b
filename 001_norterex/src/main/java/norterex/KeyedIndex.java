/*
 * Pairs an arbitrary key with an integer index.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class KeyedIndex {
  final Object key;
  final int index;

  /**
   * Compares only the keys and ignores the indices. If either side is null the result is false,
   * even when both are null.
   */
  public static boolean keysEqual(@Nullable KeyedIndex one, @Nullable KeyedIndex two) {
    if (one != null && two != null) {
      return Objects.equals(one.key, two.key);
    } else {
      return false;
    }
  }

  public KeyedIndex(Object key, int index) {
    this.key = key;
    this.index = index;
  }
}
