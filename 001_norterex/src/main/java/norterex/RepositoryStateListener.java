/*
 * Listener that refreshes every visible repository in full when the scope from its source changes
 * between events.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepositoryStateListener implements ChangedKeysListener {
	final ScopeProvider source;
	final BranchNode3 repositories;
	final RepositoryRefreshManager dispatcher;
	private RenameDetectionSettings lastValue;

	RepositoryStateListener(final ScopeProvider source, final BranchNode3 repositories, final RepositoryRefreshManager dispatcher) {
		this.source = source;
		this.repositories = repositories;
		this.dispatcher = dispatcher;
		// Captured at construction, so events before the first change do nothing.
		this.lastValue = source.getScope();
	}

	@Override
	public void event(@NotNull final Set set) {
		final RenameDetectionSettings current = this.source.getScope();
		// Compared by identity; the changed-keys set itself is not consulted.
		if (current == this.lastValue) {
			return;
		}
		this.lastValue = current;
		// The value changed: refresh every repository from its root.
		final List<WorkTreeModel> repositories = this.repositories.getVisibleNodes();
		for (final WorkTreeModel repo : repositories) {
			// Each refresh starts at the root with ChangeType.INFINITY.
			this.dispatcher.refreshRepository(repo, Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY)), false, false, true, null);
		}
	}
}
