/*
 * Maps each config file path to its last parsed state and digest; every access synchronizes on
 * this instance.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

class StateCache {
	private final Map<Path, CachedState> cache = new HashMap<>();

	public synchronized CachedState get(Path path) {
    return cache.get(path);
  }

  public synchronized void put(Path path, CachedState state) {
    cache.put(path, state);
  }

  public synchronized void clear() {
    cache.clear();
  }
}
