package norterex;

import java.util.Set;

// Matches the keys contained in the given set.
class ConstantSetMatcher extends ProjectedComparator<String> {
  final Set<String> keys;

  /**
   * The colors argument is not used; only the set is kept.
   */
  ConstantSetMatcher(ThemeColors colors, Set<String> keys) {
    this.keys = keys;
  }

  @Override
  protected boolean key(String property) {
    // Keys in the set compare as matched, which the comparator uses to group them.
    return keys.contains(property);
  }
}
