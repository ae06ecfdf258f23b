/*
 * Builds the Mini-Log list by walking first parents from HEAD inside the load context's repository
 * view. Two sets guide the walk: local changes (HEAD compared with its branch, or pushable commits
 * when the branch doesn't resolve) and commits found by comparing HEAD with the flow state's
 * suggested refs. Their union decides how far the walk runs, and each visited commit becomes a
 * CommitEntry flagged by its membership in these sets and its push state.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A scoped list of commits.
 */
public class CommitList {
	/**
	 * Builds the Mini-Log commit list, starting at HEAD and following the first parents.
	 */
	@NotNull
	public static CommitList build(@NotNull RepositoryInfo repository, @NotNull LoadContext loadContext,
		@NotNull GitFlowState flowState, @NotNull GitRepository gitRepo)
		throws GitException
	{
		CommitList result = (CommitList) loadContext.nodeSet.execute(repoView -> {
			final Sha1Digest headId = repository.getHeadId();
			if (headId == null) {
				return new CommitList(Collections.emptyList());
			} else {
				final CommitInfoLoader infoLoader = new CommitInfoLoader(loadContext.repoState, gitRepo);
				final Set localChanges = collectLocalChanges(headId, repository, repoView);
				final Set filteredChanges = collectFilteredChanges(headId, flowState, repository, repoView);
				Set filter = filteredChanges != null ? CollectionUtils.union(new Collection[]{localChanges, filteredChanges}) : new HashSet<>(localChanges);
				// With nothing collected the walk lists at most 10 commits. Otherwise it may run
				// up to the configured maximum, whose default and ceiling are both 100.
				int limit = filter.isEmpty() ? 10 : maxCommitsProp.getValue();
				final List<CommitEntry> entries = new ArrayList<>();
				Sha1Digest commitId = headId;
				while (commitId != null && limit > 0) {
					final Commit2 commit = infoLoader.loadCommit(commitId);
					// When filteredChanges exists, inSelection and isConflicting both mean
					// membership in it. Without it, isConflicting marks local changes or commits
					// whose push state is unknown.
					final boolean inSelection = !(filteredChanges == null || !filteredChanges.contains(commitId));
					final CommitHandle commitNode = repoView.findCommit(commitId, false);
					final PushState pushState = commitNode != null ? repoView.getPushState(commitNode) : null;
					final boolean isConflicting;
					if (filteredChanges != null) {
						isConflicting = filteredChanges.contains(commitId);
					} else {
						isConflicting = localChanges.contains(commitId) || pushState == PushState.unknown;
					}
					entries.add(new CommitEntry(commit, localChanges.contains(commitId), inSelection, isConflicting, Objects.equals(commitId, headId), pushState == PushState.pushable));
					final List parents = commit.getParents();
					// Only the first parent is followed, so merged-in side branches are never
					// listed, and a root commit ends the walk.
					commitId = parents.size() > 0 ? (Sha1Digest) parents.getFirst() : null;
					limit--;
					// once the walk leaves the collected commits, show at most 10 more
					if (filter != null && !filter.remove(commitId)) {
						// For example, with filter {P1, P2} and limit 100, P1 and then P2 are
						// removed in turn after HEAD. P3 is then missing from the set, so the
						// filter becomes null and the limit drops to 10, giving 13 entries. An
						// empty filter fails on the first step.
						filter = null;
						limit = Math.min(limit, 10);
					}
				}
				return new CommitList(entries);
			}
		});
		return result;
	}

	/**
	 * The list is wrapped, not copied, so the caller must not change it afterwards.
	 */
	private CommitList(@NotNull List/*<CommitEntry>*/ entries) {
		this.entries = Collections.unmodifiableList(entries);
	}

	@NotNull
	public List getEntries() {
		return entries;
	}

	@NotNull
	private static Set/*<Sha1Digest>*/ collectLocalChanges(@NotNull Sha1Digest headId, @NotNull RepositoryInfo repository, @NotNull RepositoryView repositoryView) throws GitException {
		final CommitRef3 currentBranch = repository.getHead();
		final Sha1Digest currentBranchId = currentBranch != null ? repository.getRefDatabase().resolveValue((NamedRef2) currentBranch) : null;
		if (currentBranchId == null) {
			final List/*<Sha1Digest>*/ localHeads = new ArrayList<>();
			repositoryView.visitAll(Collections.singleton(headId), (commitEntry, nodeInfo) -> {
				// Commits that are not pushable get false and are not recorded, so only pushable
				// ids land in the set.
				if (nodeInfo.getPushState(commitEntry) != PushState.pushable) {
					return false;
				} else {
					localHeads.add(commitEntry.getId());
					return true;
				}
			});
			return new HashSet<>(localHeads);
		} else {
			final List<Sha1Digest> entries = new ArrayList<>();
			final CommitComparator status = repositoryView.getStatus();
			CommitComparator.collectDifferences(headId, currentBranchId, entries, new ArrayList(), status);
			return Set.copyOf(entries);
		}
	}

	/**
	 * Collects the commits found by comparing HEAD with the heads of the flow state's refs,
	 * or returns null if no branch is selected or no comparison applies.
	 */
	@Nullable
	private static Set/*<Sha1Digest>*/ collectFilteredChanges(@NotNull Sha1Digest headId, @NotNull GitFlowState flowState, @NotNull RepositoryInfo repository, @NotNull RepositoryView repositoryView) throws GitException {

		final CommitRef3 selected = repository.getHead();
		if (selected == null) {
			return null;
		}
		final Set<CommitRelation> flowItems = flowState.getSuggestions();
		// A comparison runs only when there are suggestions and the head ref is among the excluded
		// refs. Otherwise null makes build rely on local changes alone.
		if (flowItems.isEmpty() || !flowState.getExcludedRefs().contains(selected)) {
			return null;
		}
		final RepoContext4 repo = repository.getRefDatabase();
		final List entries = new ArrayList<>();
		final CommitComparator status = repositoryView.getStatus();
		status.addLeftCommit(headId);
		// Suggestions whose head doesn't resolve are skipped, and HEAD is the only left commit.
		flowItems.stream().map(commitRel -> commitRel.resolveHead(repo)).filter(hash -> hash != null).forEach(hash -> status.addRightCommit(hash));
		status.collectComparison(entries, new ArrayList(), null, false);
		return Set.copyOf(entries);
	}

	private final List/*<CommitEntry>*/ entries;
	private static final IntegerProperty maxCommitsProp = new MiniLogMaxCommitsProp();
}
