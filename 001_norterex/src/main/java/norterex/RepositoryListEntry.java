/*
 * Represents one configured repository: its name and absolute path, plus favorite and expanded
 * flags stored in its preferences node. It also holds per-view-mode usage counters and an
 * initializing flag that live only in memory. fromConfig and create are the two ways to build an
 * entry; the constructor reads the stored flags. BackgroundFetcher reads isInUse and
 * isInitializing to decide what to poll and fetch.
 */
package norterex;

import com.miratra.norterex.R;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryListEntry
	extends NamedNode
{
	private final Path		path;
	private boolean				favorite;
	/**
	 * Per-view-mode counts of current users. The sum decides isInUse and isSingleUse; adjustUsage
	 * changes the counts.
	 */
	private int worktreeUsers;
	private int logUsers;
	private int standardUsers;
	private boolean expanded;
	private boolean initializing;

	/**
	 * Reads the modification time of .git/HEAD under the given path.
	 */
	public static long getHeadTime(@NotNull Path path) {
		return PathUtils.getLastModifiedMillis(path.resolve(".git/HEAD"));
	}

	@Nullable
	public static RepositoryListEntry fromConfig(PrefsNode config) {
		String name = config.getString("name", null);
		Path path = ConfigUtils.getPath("path", config);
		boolean enabled = config.getBoolean("git", true);
		// An entry is built only if name and path are set and the "git" flag, which defaults to
		// true, is not false.
		if (name==null||path==null||!enabled) return null;
		return new RepositoryListEntry(name, path, config);
	}

	/**
	 * Writes name and path into a new group entry; favorite and expanded are not written, so they
	 * take their defaults false and true.
	 */
	public static RepositoryListEntry create(@NotNull String name, @NotNull Path path, PrefsGroup group) {
		PrefsNode config = group.newEntry();
		config.putString("name", name);
		ConfigUtils.putPath("path", path, config);
		return new RepositoryListEntry(name, path, config);
	}

	private RepositoryListEntry(@NotNull String name, @NotNull Path path, @NotNull PrefsNode config) {
		super(name, config);

		// A relative path is stored resolved against the current directory, so later lookups do
		// not depend on how it was configured.
		this.path = FileUtils2.isAbsolutePath(path)? path: path.toAbsolutePath();
		favorite = config.getBoolean("favorite", false);
		expanded = config.getBoolean("expanded", true);
	}

	@Override
	public String toString() {
		return getName()+" "+path;
	}

	@NotNull
	PrefsNode getConfig() {
		PrefsNode config = this.storage;
		return config;
	}

	@NotNull
	public Path getAbsolutePath() {
		// Resolved again on each call; for the stored absolute path this gives the same path.
		return path.toAbsolutePath();
	}

	@Nullable
	Path getPath() {
		return path;
	}

	public boolean isFavorite() {
		return favorite;
	}

	void setFavorite(boolean favorite) {
		this.favorite = favorite;

		// The new value is kept in memory even without storage, and persisted only when a
		// preferences node exists.
		if (storage!=null) {
			ConfigUtils.putBooleanIfChanged("favorite", favorite, false, storage);
		}
	}

	public boolean isInitializing() {
		return initializing;
	}

	public void setInitializing(boolean initializing) {
		this.initializing = initializing;
	}

	/**
	 * The colour of the repository's name in the repositories tree: the info colour while the
	 * repository is still being set up, as by a clone, else none.
	 */
	@Nullable
	public ColorValue getColor() {
		return initializing ? R.INFO : null;
	}

	/**
	 * Changes the counter for the mode by one and returns whether the overall in-use state
	 * flipped. Decrementing a counter that is already zero fails an assertion.
	 */
	boolean adjustUsage(@NotNull ViewMode viewMode, boolean inc) {
		boolean isUsed;
		isUsed = isInUse();

		if (viewMode==ViewMode.log) {
			if (inc) {
				logUsers++;
			}
			else {
				Assertions.assertTrue(logUsers>0);
				logUsers--;
			}
		}
		else if (viewMode==ViewMode.wt) {
			if (inc) {
				worktreeUsers++;
			}
			else {
				Assertions.assertTrue(worktreeUsers>0);
				worktreeUsers--;
			}
		}
		else {
			// Any mode other than log or wt must be standard.
			Assertions.assertTrue(viewMode==ViewMode.standard);

			if (inc) {
				standardUsers++;
			}
			else {
				Assertions.assertTrue(standardUsers>0);
				standardUsers--;
			}
		}

		// Example: log 1 and others 0, then a log decrement. isInUse goes from true to false, so
		// the method returns true; a second user being added would return false.
		return isInUse()!=isUsed;
	}

	public boolean isInUse() {
		return worktreeUsers+logUsers+standardUsers>0;
	}

	/**
	 * True only when exactly one user exists across all three modes.
	 */
	public boolean isSingleUse() {
		return worktreeUsers+logUsers+standardUsers==1;
	}
	public boolean hasUsage(ViewMode viewMode) {
		if (viewMode==ViewMode.log) {
			return logUsers>0;
		}
		else if (viewMode==ViewMode.wt) {
			return worktreeUsers>0;
		}
		else if (viewMode==ViewMode.standard) {
			return standardUsers>0;
		}
		else {
			// Any mode other than the three handled ones throws.
			throw new BugException();
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;

		if (storage!=null) {
			ConfigUtils.putBooleanIfChanged("expanded", expanded, true, storage);
		}
	}

}
