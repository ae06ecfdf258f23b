/*
 * Wraps a caller-supplied set of divergence pairs, which must start empty. The listener's
 * onChanged runs whenever an add or remove actually changes the contents. notifyChanged instead
 * passes every pair to DivergenceCalculator.release and then notifies unconditionally, leaving the
 * pairs in the set.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class ObjectSet implements PairSet {

  private final Set set;
  private final DivergenceNode listener;

  public ObjectSet(@NotNull DivergenceNode listener, @NotNull Set set) {
    Assertions.assertTrue(set.isEmpty());
    this.listener = listener;
    this.set = set;
  }

  @Override
  public void forEach(Consumer consumer) {
    this.set.forEach(consumer);
  }

  @Override
  public boolean contains(DivergencePair pair) {
    return this.set.contains(pair);
  }

  @Override
  public boolean add(DivergencePair pair) {
    boolean ret = this.set.add(pair);
    if (ret) {
      this.listener.onChanged();
    }

    return ret;
  }

  @Override
  public void addAll(PairSet other) {
    // other must be an ObjectSet, because its backing set is read directly. The listener fires
    // once if any pair was new.
    if (this.set.addAll(((ObjectSet) other).set)) {
      this.listener.onChanged();
    }

  }

  @Override
  public boolean remove(DivergencePair pair) {
    boolean ret = this.set.remove(pair);
    if (ret) {
      this.listener.onChanged();
    }

    return ret;
  }

  @Override
  public void removeAll(List list) {
    // One notification covers the whole batch, and none is sent if no listed element was present.
    if (this.set.removeAll(list)) {
      this.listener.onChanged();
    }

  }

  @Override
  public void notifyChanged() {
    this.set.forEach((Consumer<DivergencePair>) pair -> {
      DivergenceCalculator.release(pair);
    });
    this.listener.onChanged();
  }

  @Override
  public boolean isEmpty() {
    return this.set.isEmpty();
  }

}
