/*
 * Sorts log branch rows into display groups and concatenates them in a fixed order. Local branches
 * are classified in the inner loop by their upstream. Every other row breaks out to the checks at
 * the bottom of the outer loop. Remote rows are buffered in rows and only split into tracked and
 * untracked once all branches have been seen and paired upstreams have been removed. The items map
 * indexes every row by ref so that a branch's upstream ref can be matched to its row.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BranchClassifier {
    @NotNull
    public static List classifyBranches(@NotNull List branches, @NotNull BranchUpstreamMap store) {
        if(branches.isEmpty()) {
            // Empty input returns an immutable empty list.
            return Collections.emptyList();
        } else {
            // If two rows share a ref, the later row wins the lookup.
            Map items = new HashMap();
            Iterator remoteFilters = branches.iterator();

            while(remoteFilters.hasNext()) {
                LogBranchRow localFilters = (LogBranchRow)remoteFilters.next();
                items.put(localFilters.getRef(), localFilters);
            }

            ArrayList localRows = new ArrayList(5);
            ArrayList missingUpstreamRows = new ArrayList(5);
            ArrayList pairedRows = new ArrayList(5);
            ArrayList trackedRemoteRows = new ArrayList(5);
            ArrayList remoteFilters1 = new ArrayList(5);
            ArrayList localFilters1 = new ArrayList(5);
            ArrayList otherFilters = new ArrayList(5);
            ArrayList rows = new ArrayList(5);
            Iterator iterator = branches.iterator();

            branchLoop:
            while(true) {
                LogBranchRow branch;
                Pair aheadBehind;
                CommitRef3 upstream;
                while(true) {
                    if(!iterator.hasNext()) {
                        // Remote branches already paired with a local branch are not listed again
                        iterator = pairedRows.iterator();

                        while(iterator.hasNext()) {
                            RefDiff row = (RefDiff)iterator.next();
                            // List.remove matches by equals, so an entry only disappears if the
                            // base ref equals a buffered row.
                            rows.remove(row.getBaseRef());
                        }

                        iterator = rows.iterator();

                        while(iterator.hasNext()) {
                            LogBranchRow refFilter = (LogBranchRow)iterator.next();
                            // Remote rows that some local branch tracks go into the fifth
                            // constructor slot with every other slot null. The rest become plain
                            // untracked remote rows.
                            if(!store.hasDownstream(refFilter.getRef())) {
                                remoteFilters1.add(new RefDiff(refFilter, refFilter.getShortName(), false));
                            } else {
                                trackedRemoteRows.add(new RefDiff(null, null, null, null, refFilter, refFilter.getShortName(), null, null, false));
                            }
                        }

                        // Final order: local and HEAD rows, locals with an unlisted upstream,
                        // paired locals, tracked remotes, untracked remotes, rows with a signature
                        // type, then all others.
                        List result = CollectionUtils.concat(new List[]{localRows, missingUpstreamRows, pairedRows, trackedRemoteRows, remoteFilters1, localFilters1, otherFilters});
                        return result;
                    }

                    branch = (LogBranchRow)iterator.next();
                    if(!branch.isLocal()) {
                        break;
                    }

                    // Zero counts arrive as null, so a branch level with its upstream shows no
                    // counts.
                    aheadBehind = getAheadBehind(branch);
                    Integer local = (Integer)aheadBehind.first;
                    Integer remote = (Integer)aheadBehind.second;
                    upstream = store.getUpstream(branch.getRef());
                    if(upstream != null) {
                        LogBranchRow shortname = (LogBranchRow)items.get(upstream);
                        if(shortname == null) {
                            // The upstream is not among the given rows, so the branch keeps its
                            // counts but gets no upstream row.
                            missingUpstreamRows.add(new RefDiff(null, null, branch, branch.getShortName(), null, null, local, remote, false));
                            continue branchLoop;
                        }

                        String shortname1 = branch.getShortName();
                        String uDisplay = upstream.getDisplayName();
                        String display;
                        // Drop the trailing "/<branch name>" so only the remote part is shown
                        if(uDisplay.endsWith("/" + shortname1)) {
                            display = uDisplay.substring(0, uDisplay.length() - shortname1.length() - 1);
                        } else {
                            display = uDisplay;
                        }

                        pairedRows.add(new RefDiff(null, null, branch, shortname1, shortname, display, local, remote, false));
                        continue branchLoop;
                    }

                    // A local branch without any upstream.
                    localRows.add(new RefDiff(branch, branch.getShortName(), null, null, null, null, null, null, false));
                }

                // Checks run in order: remote first, then signature type, then the HEAD ref, then
                // the rest. Others are flagged only when they have a remote name and are symbolic.
                if(branch.isRemote()) {
                    rows.add(branch);
                } else if(branch.getSignatureType() != null) {
                    localFilters1.add(new RefDiff(branch, branch.getShortName(), false));
                } else if(branch.getRef().isHead()) {
                    localRows.add(new RefDiff(branch, "HEAD", false));
                } else {
                    otherFilters.add(new RefDiff(branch, branch.getShortName(), branch.getRemoteName() != null && branch.isSymbolic()));
                }
            }
        }
    }

    // Zero counts are reported as null
    @NotNull
    private static Pair getAheadBehind(@NotNull LogBranchRow ref) {
        Integer ahead = ref.getAheadCount();
        Integer behind = ref.getBehindCount();
        if(ahead == null || ahead.intValue() == 0) {
            ahead = null;
        }

        if(behind == null || behind.intValue() == 0) {
            behind = null;
        }

        // first is the ahead count and second the behind count; the caller reads them as local and
        // remote.
        return new Pair(ahead, behind);
    }
}
