/*
 * Orders SplitPath entries by unsigned byte order of the full path parent + '/' + name, without
 * building that path. compareSplit handles equal parents by comparing names. When one parent is a
 * prefix of the other, compareNameAgainst compares the shorter entry's name with the rest of the
 * longer parent. Otherwise the first differing parent byte decides. A shared singleton serves as
 * the Comparator.
 */
package norterex;

import java.util.Arrays;
import java.util.Comparator;

public class SplitPathOrder implements Comparator {
  private static final SplitPathOrder INSTANCE = new SplitPathOrder();

  public static SplitPathOrder instance() {
    return INSTANCE;
  }

  private SplitPathOrder() {
  }

  public int compareEntries(SplitPath entry1, SplitPath entry2) {
    return compareSplit(entry1.parent, entry1.name, entry2.parent, entry2.name);
  }

  // Compares two paths given as parent and name, in unsigned byte order of parent + '/' + name.
  static int compareSplit(byte[] parent1, byte[] name1, byte[] parent2, byte[] name2) {
    int i = Arrays.mismatch(parent1, parent2);
    if (i < 0) {
      return Arrays.compareUnsigned(name1, name2);
    } else if (i == parent1.length) {
      int c = compareNameAgainst(parent1, name1, parent2);
      return c <= 0 ? -1 : 1;
    } else if (i == parent2.length) {
      int c = compareNameAgainst(parent2, name2, parent1);
      return c <= 0 ? 1 : -1;
    } else {
      return Byte.compareUnsigned(parent1[i], parent2[i]);
    }
  }

  private static int compareNameAgainst(byte[] parent1, byte[] name1, byte[] parent2) {
    Assertions.assertTrue(parent2.length > 0);
    int parentOffset;
    // A slash after the shared prefix means the remaining component of parent2 starts right after
    // it.
    if (parent2[parent1.length] == '/') {
      parentOffset = parent1.length + 1;
    } else {
      if (parent1.length != 0) {
        // Parent2 continues parent1's last component, for example a against ab, so path1's '/' is
        // compared with that byte.
        return Byte.compareUnsigned((byte) '/', parent2[parent1.length]);
      }

      parentOffset = 0;
    }

    int i = Arrays.mismatch(name1, 0, name1.length, parent2, parentOffset, parent2.length);
    // If name1 equals the rest of parent2 or is a prefix of it, path1 is a leading part of path2
    // and sorts first, giving -1.
    if (i != -1 && i != name1.length) {
      if (i == parent2.length - parentOffset) {
        // The rest of parent2 is a prefix of name1, so name1's next byte meets the '/' that
        // follows parent2 in path2.
        return Byte.compareUnsigned(name1[i], (byte) '/');
      } else {
        return Byte.compareUnsigned(name1[i], parent2[parentOffset + i]);
      }
    } else {
      return -1;
    }
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareEntries((SplitPath) o1, (SplitPath) o2);
  }

}
