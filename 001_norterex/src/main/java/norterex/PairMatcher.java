package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Predicate on the key state and the name state of an entry; ANY matches every pair.
 */
public interface PairMatcher {
  PairMatcher ANY = (keyState, nameState) -> true;

  /**
   * Either state may be null.
   */
  boolean doesMatch(@Nullable IndexStatus keyState, @Nullable WorkTreeFileStatus nameState);
}
