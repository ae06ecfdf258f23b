package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/**
 * Journal state of a working tree window. The journal view sets the number of common commits to
 * show and asks for repositories to be refreshed; the repository models read the commit limit and
 * the auxiliary refs chosen in the journal when they build a repository's tracking graph.
 */
final class WorkTreeStateProvider implements PathResolver, JournalView {
	private final WorkTreeFrame frame;
	private final RepositoryRefreshManager refreshManager;
	private final AppContext appContext;
	/**
	 * Written on the UI thread and read by the refresh threads.
	 */
	private volatile int commitLimit;

	WorkTreeStateProvider(@NotNull WorkTreeFrame frame, @NotNull RepositoryRefreshManager refreshManager, @NotNull AppContext appContext) {
		this.frame = frame;
		this.refreshManager = refreshManager;
		this.appContext = appContext;
	}

	@Override
	public int depthOf(@NotNull Path path) {
		return this.commitLimit;
	}

	/**
	 * The auxiliary ref that the journal remembers for ref in the repository at path.
	 */
	@Override
	@Nullable
	public CommitRef3 resolve(@NotNull Path path, @Nullable CommitRef3 ref, @Nullable GitFlowConfig config, @NotNull Repository4 store) {
		RepositorySettings settings = this.appContext.getRepoSettingsFor(new FilePath(path));
		return RecentRefs.resolve(settings.getJournal(), ref, config);
	}

	/**
	 * Every open repository is refreshed, so its tracking graph is built again for the range.
	 */
	@Override
	public void setRange(@Nullable BranchState2 range) {
		for (WorkTreeModel model : (List<WorkTreeModel>) this.frame.getEntries()) {
			this.refreshManager.refreshRepository(model, Collections.emptyList(), false, false, true, null);
		}
	}

	@Override
	public void setCommitLimit(int limit) {
		this.commitLimit = limit;
	}

	/**
	 * Refreshes the repository, so its tracking graph picks up the journal's new settings.
	 */
	@Override
	public void setRepo(@NotNull RepoPaths repo) {
		Pair match = RepoLookup.findMatch(repo, this.frame);
		if (match == null) {
			return;
		}

		FsPath location = ((ScopedRepo) match.second).getLocation();
		this.refreshManager.refreshRepository((WorkTreeModel) match.first,
				location.isRoot() ? Collections.emptyList() : Collections.singleton(new SubmoduleRef(location, ChangeType.EMPTY)),
				false, false, true, null);
	}
}
