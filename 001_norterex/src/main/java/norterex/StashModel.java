package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stashes of one repository, latest (stash@{0}) first.
 */
public final class StashModel {
	private final List<StashEntry> stashes;

	public StashModel(final @NotNull List<StashEntry> stashes) {
		this.stashes = new ArrayList<>(stashes);
	}

	public boolean hasStashes() {
		return !stashes.isEmpty();
	}

	/**
	 * Null when there is no stash.
	 */
	public @Nullable StashEntry getLatestStash() {
		return stashes.isEmpty() ? null : stashes.getFirst();
	}

	public @NotNull List<StashEntry> getStashes() {
		return Collections.unmodifiableList(stashes);
	}
}
