/*
 * Builds a BranchUpstreamMap from the repository's "branch" config subsections. The map is
 * anchored on the current ref when HEAD is on a branch, and on CommitRef3.HEAD otherwise. Each
 * subsection that has a "merge" value yields one branch-to-upstream pair. A "remote" of "." maps
 * that pair to a local branch, and any other remote maps it to a ref under that remote name.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

public class BranchTrackingLoader {
	public static BranchUpstreamMap load(GitRepository rep) throws RepositoryException {
		WritableConfig config = rep.getConfig();
		Set subsections = config.getSubsectionNames("branch");
		CommitRef3 ref = rep.readHeadState(false).first;

		if (ref == null || !ref.isBranch()) {
			ref = CommitRef3.HEAD;
		}

		BranchUpstreamMap tracking = new BranchUpstreamMap(ref);
		Iterator it = subsections.iterator();

		while(it.hasNext()) {
			String branch = (String)it.next();
			CommitRef3 branchRef = CommitRef3.branchRef(branch);
			String remote = config.getValue("branch", branch, "remote");
			// A subsection without a remote key is treated as tracking "origin".
			if (remote == null) {
				remote = "origin";
			}

			String merge = config.getValue("branch", branch, "merge");
			// Without a merge value there is no upstream to record, so the branch is skipped
			// entirely.
			if (merge == null) {
				continue;
			}

			ref = CommitRef3.fromName(merge);
			CommitRef3 upstream;
			if (remote.equals(".")) {
				upstream = CommitRef3.toBranch(ref, false);
			} else {
				upstream = CommitRef3.remoteRefNamed(remote, ref.getNameWithoutRemote());
			}

			tracking.track(branchRef, upstream);
		}

		return tracking;
	}
}
