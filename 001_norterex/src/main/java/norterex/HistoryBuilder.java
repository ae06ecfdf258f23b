/*
 * Turns the reflog records of a LoadContext into ReflogEntry rows, with a HEAD row first. All
 * graph work happens in one nodeSet.execute pass. That pass finds which record ids get visited,
 * marks records into merges by walking each new id toward its old id, and grows a set of HEAD-side
 * commits under a visit limit. Records whose id was not visited are only counted.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class HistoryBuilder {
	private static final IntegerProperty commitLimitProp = new CommitLimitProp();
	private static final IntegerProperty headDetectionLimitProp = new HeadDetectionLimitProp();

	/**
	 * With no HEAD ref the result is empty and both counts are zero.
	 */
	@NotNull
	public static HistoryBuilder buildHistory(
		@NotNull LoadContext loadContext,
		@NotNull GitRepository repo) throws GitException {
		List heads = loadContext.heads;
		List entries = new ArrayList();

		Sha1Digest headCommitId = loadContext.navigator.getHeadRef();
		if (headCommitId == null) {
			return new HistoryBuilder(Collections.emptyList(), 0, 0);
		}
		final CommitInfoLoader commitInfoLoader = new CommitInfoLoader(
			loadContext.repoState,
			repo);
		entries.add(new ReflogEntry(
			headCommitId,
			"HEAD",
			commitInfoLoader.loadCommit(headCommitId).getCommitterDate(),
			true,
			false));
		Set remainingIds = new java.util.HashSet();
		int commitLimit = commitLimitProp.getValue();

		// Nulls are skipped and duplicates collapse; size is checked after add, so limit 2 still
		// keeps three ids.
		for (Object object : heads){
			ReflogRecord entry = (ReflogRecord) object;
			Sha1Digest commitId = entry.getNewId();
			if (commitId == null) {
				continue;
			}

			remainingIds.add(commitId);
			if (remainingIds.size() > commitLimit) {
				break;
			}
		}

		final IntCounter traversedCounter = new IntCounter();
		final Set log = new java.util.HashSet();
		final Set headSet = new java.util.HashSet(Collections.singleton(headCommitId));
		final Set merges = new java.util.HashSet();
		// The lambda returns null, and its results leave only through the captured sets and the
		// counter.
		loadContext.nodeSet.execute(context -> {
			for (Object object : remainingIds){
				final Sha1Digest remainingCommitId = (Sha1Digest) object;
				Set commitIds = Set.of(remainingCommitId);
				// The callback records the id and returns false, so log gains only ids for which
				// visitAll invokes it.
				context.visitAll(commitIds, (node, expandContext) -> {
					log.add(remainingCommitId);
					return false;
				});
			}

			// edge carries the old id that the previous record's walk reached, or null, from one
			// record to the next.
			final ObjectHolder edge = new ObjectHolder(null);
			for (Object object : heads){
				ReflogRecord entry = (ReflogRecord) object;
				final Sha1Digest commitId = entry.getNewId();
				final Sha1Digest other = entry.getOldId();
				if (commitId == null || other == null) {
					continue;
				}

				// Skipped records leave edge unchanged.
				if (!log.contains(commitId) || !log.contains(other)) {
					continue;
				}

				// When the old and new ids match, edge is set to that id and no walk is done.
				if (Objects.equals(other, commitId)) {
					edge.swapValue(other);
					continue;
				}

				// A record joins merges when the previous processed record left edge equal to this
				// record's new id.
				if (Objects.equals(edge.getValue(), commitId)) {
					merges.add(entry);
				}

				edge.swapValue(null);
				// The walk starts at the new commit; meeting the old id sets edge, so the next
				// record can be tested against it.
				context.walk(context.findCommit(commitId, true), visitedId -> {
					if (Objects.equals(other, visitedId)) {
						edge.swapValue(other);
					}

					return false;
				});
			}

			// Targets each logged id plus HEAD. Each visit removes its id, and the callback
			// returns false once none remain or the counter reaches the limit, for example after
			// the 1000th visit with the default.
			final Set remaining = new java.util.HashSet(CollectionUtils.union(new Collection[]{log, Collections.singleton(headCommitId)}));
			int headDetectionLimit = headDetectionLimitProp.getValue();
			context.visitAll(remaining, (node, expandContext) -> {
				traversedCounter.increment();
				Sha1Digest commitId = node.getId();

				remaining.remove(commitId);
				// A visited commit already in headSet adds every id that walk reports from it, so
				// membership spreads outward from HEAD.
				if (headSet.contains(commitId)) {
					expandContext.walk(node, parentId -> {
						headSet.add(parentId);
						return true;
					});
				}
				return remaining.size() > 0 && traversedCounter.getValue() < headDetectionLimit;
			});
			return null;
		});
		int notInHistoryCount = 0;
		// Rows keep the order of heads; a null or unlogged new id, including ids past commitLimit,
		// only raises notInHistoryCount.
		for (Object object : heads){
			ReflogRecord entry = (ReflogRecord) object;
			Sha1Digest commitId = entry.getNewId();
			if (commitId != null && log.contains(commitId)) {
				long timestamp = entry.getTime();
				// A time of 0 gives a null date; other values are read as epoch milliseconds.
				java.util.Date commitDate = timestamp != 0L ? new java.util.Date(timestamp) : null;
				entries.add(new ReflogEntry(
					commitId,
					entry.getComment(),
					commitDate,
					headSet.contains(commitId),
					merges.contains(entry)));
				continue;
			}

			notInHistoryCount++;
		}

		return new HistoryBuilder(entries, notInHistoryCount, traversedCounter.getValue());
	}

	private final List entries;
	private final int outsideCount;
	private final int traversedCount;

	private HistoryBuilder(@NotNull List entries, int outsideCount, int traversedCount) {
		// Wrapped unmodifiable, so callers cannot alter it through getEntries.
		this.entries = Collections.unmodifiableList(entries);
		this.outsideCount = outsideCount;
		this.traversedCount = traversedCount;
	}

	@NotNull
	public List getEntries() {
		return entries;
	}

	public int getOutsideCount() {
		return outsideCount;
	}

	public int getTraversedCount() {
		return traversedCount;
	}


}
