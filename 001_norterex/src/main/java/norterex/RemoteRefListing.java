/*
 * Read access to listed remote refs, their object ids and symbolic refs.
 */
package norterex;

import java.util.Map;
import java.util.Set;

public interface RemoteRefListing {

 Set<CommitRef3> getRefNames();

 Map<CommitRef3, Sha1Digest> getRefs();

 Map<CommitRef3, CommitRef3> getSymrefs();
}
