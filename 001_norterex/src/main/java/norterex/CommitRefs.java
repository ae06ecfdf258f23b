/*
 * Pairs a commit digest with a set of refs and hands the refs out only as a read-only view.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CommitRefs
{
    private final Sha1Digest commit;
    private final Set/*<PushSourceRef>*/ refs;


    public CommitRefs (@NotNull final Sha1Digest commit, @NotNull final Set/*<PushSourceRef>*/ refs)
    {
        super ();
        this.commit = commit;
        this.refs = refs;
    }


    @NotNull
    public Set<RefName> getRefs ()
    {
        // The view wraps the stored set without copying it, so later changes to the set passed to
        // the constructor still show through.
        return Collections.unmodifiableSet (this.refs);
    }
}
