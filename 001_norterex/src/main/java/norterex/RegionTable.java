/*
 * Maps a fixed set of line keys, given at construction and each first mapped to null, to Position
 * regions; findRegion reads a key's region, addRegion sets it, and both check that the key was
 * registered.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RegionTable {
	private final Map regions = new HashMap();
	@NotNull
	final List keys;

	public RegionTable(List keys) {
		this.keys = keys;
		keys.forEach((key) -> this.regions.put(key, null));
	}

	@Nullable
	public Position findRegion(@NotNull LineKey key) {
		Assertions.check(this.regions.containsKey(key));

		return (Position) this.regions.get(key);
	}

	@NotNull
	public Position addRegion(LineKey key, int start, int end, int flags) {
		// The source line is -1 for a unified line that only the other side has.
		Assertions.check(start >= 0);

		Assertions.check(this.regions.containsKey(key));

		// Adding again for the same key replaces the earlier Position.
		Position region = new Position(start, end, flags);
		this.regions.put(key, region);
		return region;
	}
}
