/*
 * Splits the ref entries of one graph row into groups of RefDiff and returns them in a fixed
 * order. A local branch is paired with its upstream when that upstream is on the same row. Remote
 * refs left unpaired are split by whether some branch tracks them, and tags, the remote HEAD and
 * other refs each get their own group. The index by ref lets a branch find its upstream's entry on
 * this row.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RefRowGrouper {
	@NotNull
	public static List<RefDiff> groupRefEntries(@NotNull final List<BranchRow> entries, @NotNull final BranchUpstreamMap tracking) {
		if (entries.isEmpty()) {
			return Collections.emptyList();
		}

		final Map<CommitRef3, BranchRow> index = new HashMap<>();
		for (final BranchRow entry : entries) {
			index.put(entry.getRef(), entry);
		}

		final List<RefDiff> rawTags = new ArrayList<>(5);
		final List<RefDiff> missingTrackingTags = new ArrayList<>(5);
		final List<RefDiff> mappedDiffs = new ArrayList<>(5);
		final List<RefDiff> mappedTags = new ArrayList<>(5);
		final List<RefDiff> missingUpstreamTags = new ArrayList<>(5);
		final List<RefDiff> stashTags = new ArrayList<>(5);
		final List<RefDiff> branchEntries = new ArrayList<>(5);
		final List<BranchRow> pendingMappedTags = new ArrayList<>(5);

		for (final BranchRow entry : entries) {
			if (entry.getRef().isBranch()) {
				final Pair2<Integer, Integer> aheadBehind = extractAheadBehind(entry);
				final Integer ahead = aheadBehind.first;
				final Integer behind = aheadBehind.second;
				final CommitRef3 upstream = tracking.getUpstream(entry.getRef());
				if (upstream != null) {
					final BranchRow upstreamEntry = index.get(upstream);
					if (upstreamEntry != null) {
						final String localName = entry.getFullName();
						final String upstreamFullName = upstream.getDisplayName();
						// Example: local main with upstream origin/main gives the upstream name
						// origin; an upstream display name that does not end in /main is kept in
						// full.
						final String upstreamName = upstreamFullName.endsWith("/" + localName)
								? upstreamFullName.substring(0, upstreamFullName.length() - localName.length() - 1)
								: upstreamFullName;
						mappedDiffs.add(new RefDiff(null, null, entry, localName, upstreamEntry, upstreamName, ahead, behind, false));
					} else {
						// A tracked branch whose upstream is not on this row still carries its
						// ahead and behind counts.
						missingTrackingTags.add(new RefDiff(null, null, entry, entry.getFullName(), null, null, ahead, behind, false));
					}
				} else {
					rawTags.add(new RefDiff(entry, entry.getFullName(), null, null, null, null, null, null, false));
				}
			} else {
				// Remote refs other than the remote HEAD wait until all branches are processed,
				// since any branch on the row may claim them.
				if (entry.isRemote() && !entry.getRef().isRemoteHead()) {
					pendingMappedTags.add(entry);
				} else {
					if (entry.getSignatureType() != null) {
						stashTags.add(new RefDiff(entry, entry.getFullName(), false));
					} else {
						if (entry.isRemote()) {
							rawTags.add(new RefDiff(entry, "HEAD", false));
						} else {
							// The mapping flag is set only for entries marked showMapping that are
							// not the HEAD branch.
							branchEntries.add(new RefDiff(entry, entry.getFullName(), entry.isShowMapping() && !entry.isHeadFlag()));
						}
					}
				}
			}
		}

		// Remote refs already paired with a branch are dropped from the pending list.
		for (final RefDiff diff : mappedDiffs) {
			pendingMappedTags.remove(diff.getBaseRef());
		}

		for (final BranchRow entry2 : pendingMappedTags) {
			// A remote ref that no branch tracks stands alone. One tracked by a branch that is not
			// on this row goes into the upstream slot of an otherwise empty diff.
			if (!tracking.hasDownstream(entry2.getRef())) {
				mappedTags.add(new RefDiff(entry2, entry2.getFullName(), false));
			} else {
				missingUpstreamTags.add(new RefDiff(null, null, null, null, entry2, entry2.getFullName(), null, null, false));
			}
		}

		// Group order: untracked refs and the remote HEAD, branches with an unmatched upstream,
		// paired branches, tracked remotes without their local branch, lone remotes, tags, then
		// other refs.
		return CollectionUtils.concat(rawTags, missingTrackingTags, mappedDiffs, missingUpstreamTags, mappedTags, stashTags, branchEntries);
	}

	@NotNull
	private static Pair2<Integer, Integer> extractAheadBehind(@NotNull final BranchRow row) {
		final Integer ahead = row.getAheadCount();
		final Integer behind = row.getBehindCount();
		// Zero and null both become null, so a count of zero is shown the same as no count.
		return new Pair2<>((ahead == null || ahead == 0) ? null : ahead, (behind == null || behind == 0) ? null : behind);
	}
}
