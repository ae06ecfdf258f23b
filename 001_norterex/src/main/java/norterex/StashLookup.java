/*
 * Exposes a node set and finds a stash reflog entry by id, or null.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StashLookup {
	@NotNull
	Set getNodes();

	@Nullable
	StashReflogEntry findCommit(Sha1Digest id);
}
