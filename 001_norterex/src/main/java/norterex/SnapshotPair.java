/*
 * Before and after snapshots of one path, built by FileSnapshot.pairOf once both exist.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SnapshotPair {
	@NotNull public final FileSnapshot first;
	@NotNull public final FileSnapshot second;

	SnapshotPair(@NotNull FileSnapshot before, @NotNull FileSnapshot after) {
		this.first = before;
		this.second = after;
	}
}
