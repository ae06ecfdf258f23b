package norterex;

import java.util.Map;
import java.util.Set;

/**
 * Refs reported by a remote, with symbolic refs kept apart from refs that point at commits.
 */
public interface RemoteRefs2 {

 Set<BranchRef2> getRefNames();

 Map<BranchRef2, CommitId> getRefs();

 Map<BranchRef2, BranchRef2> getSymrefs();
}
