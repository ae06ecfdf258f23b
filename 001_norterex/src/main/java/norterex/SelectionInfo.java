/*
 * Holds task contexts keyed by the path string from TaskContext.getPathKey, so adding a context
 * with an existing key replaces the earlier one. Equality and hash code look only at the key sets,
 * so two selections with the same paths are equal even when their stored contexts differ.
 * Iteration and getRefs expose read-only views of the stored values.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectionInfo implements Iterable<TaskContext> {
  private final Map<String, TaskContext> reposByKey = new HashMap<>();

  @Override
  public Iterator<TaskContext> iterator() {
    return Collections.unmodifiableCollection(this.reposByKey.values()).iterator();
  }

  @Override
  public int hashCode() {
    return this.reposByKey.keySet().hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o != null && o.getClass() == this.getClass()) {
      return this.reposByKey.keySet().equals(((SelectionInfo)o).reposByKey.keySet());
    } else {
      return false;
    }
  }

  public void add(final TaskContext ref) {
    this.reposByKey.put(TaskContext.getPathKey(ref), ref);
  }

  public Collection<TaskContext> getRefs() {
    return Collections.unmodifiableCollection(this.reposByKey.values());
  }

  public void addAllFromList(final List<TaskContext> refs) {
    for (TaskContext ref : refs) {
      this.add(ref);
    }
  }

  public void addAllFrom(final SelectionInfo selection) {
    for (TaskContext ref : selection) {
      this.add(ref);
    }
  }

  public boolean contains(final TaskContext ref) {
    return this.reposByKey.containsKey(TaskContext.getPathKey(ref));
  }

  public int size() {
    return this.reposByKey.size();
  }

  /**
   * An empty other selection is always contained.
   */
  public boolean containsAll(final SelectionInfo other) {
    for (TaskContext repo : other)
      if (!this.contains(repo)) return false;
    return true;
  }
}
