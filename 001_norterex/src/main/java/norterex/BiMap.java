/*
 * Keeps a forward map and its inverse in step, so a value can be found by key and a key by value.
 * Each key and each value appears in at most one pair. Only put, putAll, remove, removeValue and
 * clear change the maps, and each of them updates both. The keySet, values and entrySet views
 * cannot be modified, so they cannot pull the two maps out of step.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BiMap<K, V> implements Map<K, V>
{
  private final Map<K, V> keyToValue = new HashMap<>();
  private final Map<V, K> valueToKey = new HashMap<>();

  public int size()
  {
    return this.keyToValue.size();
  }

  public boolean isEmpty()
  {
    return this.keyToValue.isEmpty();
  }

  public boolean containsKey(final Object key)
  {
    return this.keyToValue.containsKey(key);
  }

  public boolean containsValue(final Object value)
  {
    return this.valueToKey.containsKey(value);
  }

  public V get(final Object key)
  {
    return this.keyToValue.get(key);
  }

  /**
   * Drops any pair that already uses this key or this value before adding the new pair. Example:
   * with a→1 and b→2, put(a, 2) removes 1→a and b→2 and leaves only a→2 and 2→a. It returns 1.
   */
  public V put(@NotNull final K key, @NotNull V value)
  {
    final Object oldValue = this.keyToValue.get(key);
    final Object oldKey = this.valueToKey.get(value);
    this.valueToKey.remove(oldValue);
    this.keyToValue.remove(oldKey);
    this.valueToKey.put(value, key);
    return this.keyToValue.put(key, value);
  }

  public V remove(@NotNull final Object key)
  {
    Object value = this.keyToValue.get(key);
    Object _key = this.valueToKey.remove(value);
    Assertions.assertTrue(!this.keyToValue.containsKey(key) || key.equals(_key));
    V result = this.keyToValue.remove(key);
    Assertions.assertTrue(value == null || !this.valueToKey.containsKey(value) || value.equals(result));
    return result;
  }

  public void putAll(final Map<? extends K, ? extends V> t)
  {
    for (final K key : t.keySet()) {
      this.put(key, t.get(key));
    }
  }

  public void clear()
  {
    this.keyToValue.clear();
    this.valueToKey.clear();
  }

  public Set<K> keySet()
  {
    return Collections.unmodifiableSet(this.keyToValue.keySet());
  }

  public Collection<V> values()
  {
    return Collections.unmodifiableCollection(this.keyToValue.values());
  }

  public Set<Entry<K, V>> entrySet()
  {
    return Collections.unmodifiableSet(this.keyToValue.entrySet());
  }

  public boolean equals(final Object obj)
  {
    // Compares only the forward map, so equals and hashCode follow the plain Map contract.
    return this.keyToValue.equals(obj);
  }

  public int hashCode()
  {
    return this.keyToValue.hashCode();
  }

  public String toString()
  {
    return this.keyToValue.toString() + " --- " + this.valueToKey.toString();
  }

  /**
   * Mirrors remove from the value side: finds the key for the value, drops the pair from both maps
   * and returns that key, or null if the value was absent.
   */
  public K removeValue(@NotNull final Object value)
  {
    Object _key = this.valueToKey.get(value);
    Object result = this.keyToValue.remove(_key);
    Assertions.assertTrue(!this.valueToKey.containsKey(value) || value.equals(result));
    K key = this.valueToKey.remove(value);
    Assertions.assertTrue(_key == null || !this.keyToValue.containsKey(_key) || _key.equals(key));
    return key;
  }

  public K getKeyByValue(final Object value)
  {
    return this.valueToKey.get(value);
  }
}
