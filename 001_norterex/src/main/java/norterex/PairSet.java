package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A set of divergence pairs held by one node of the divergence walk.
 */
interface PairSet {
  void forEach(@NotNull Consumer<DivergencePair> consumer);

  boolean contains(@NotNull DivergencePair pair);

  boolean add(@NotNull DivergencePair pair);

  void addAll(@NotNull PairSet other);

  boolean remove(@NotNull DivergencePair pair);

  /**
   * Takes a raw List, unlike the other methods, which take a pair or a PairSet.
   */
  void removeAll(@NotNull List list);

  /**
   * Releases every pair held, for a set that is given up.
   */
  void notifyChanged();

  boolean isEmpty();
}
