/*
 * Implements the flow service operations by forwarding each one to a command object newly created
 * from the RepositoryClient given at construction. Fetch, push, ref update, ref deletion and ref
 * packing each go through their own command. The repository handle and the user identity are read
 * from a repository the backend opens on every call. Apart from the backend, the only state is one
 * Random instance, which is shared by every caller of getRandom.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientFlowService
implements
    FlowServiceBase
{

    private final RepositoryClient backend;
    private final Random random = new Random ();


    public ClientFlowService (final RepositoryClient backend)
    {
        this.backend = backend;
    }


    @Override
    public final GitRepository getGitRepository ()
    throws GitStateException
    {
        return this.backend.openRepository ().getHandle ();
    }


    @Override
    public final void loadCommits (
        @NotNull final Textual textual, @Nullable final List list, final boolean option, final boolean extraOption,
        @NotNull final OutputListener listener, @NotNull final ProgressSink progress)
    throws GitException
    {
        // Fetches with TagMode.DEFAULT, passing the caller's text, list and flags straight
        // through.
        this.backend.createRemoteFetch ().fetchRemote (
            textual, list, option, TagMode.DEFAULT, extraOption, 0, listener, progress);
    }


    @Override
    public final boolean runQuery (
        @NotNull final Textual textual, @NotNull final List list, final boolean force,
        @NotNull final OutputListener listener, @NotNull final ProgressSink progress)
    throws GitException
    {
        // The force flag is mapped to a PushMode; the two false flags and the null argument are
        // fixed here and not set by callers.
        final PushResult result = this.backend.createGitPushCommand ().push (
            textual, list, PushMode.fromForceFlag (force), false, false, null, listener, progress);

        final List/*<String>*/ errors = result.getRefUpdates ();

        // Every string the result lists from getRefUpdates is reported to the listener as an error
        // line, whether or not any ref was rejected.
        for (final Iterator/*<String>*/ it = errors.iterator (); it.hasNext (); )
        {
            listener.printError ((String)it.next ());
        }

        final Set rejected = result.getRejectedRefNames ();

        // True means at least one ref was rejected; an empty rejected set gives false.
        return rejected.size () > 0;
    }


    @Override
    public final void updateRefAt (
        @NotNull final CommitRef3 ref, @NotNull final Sha1Digest commit, @Nullable final String text,
        @NotNull final OutputListener listener)
    throws GitException
    {
        this.backend.createRefCommand ().updateRef (ref, commit, text, listener);
    }


    @Override
    public final void updateRef (
        @NotNull final CommitRef3 ref,
        @NotNull final OutputListener listener)
    throws GitException
    {
        // Deletes the ref; moving a ref to a commit goes through updateRefAt instead.
        this.backend.createRefCommand ().deleteRef (ref, listener);
    }


    /**
     * Packs all refs, with output echoed.
     */
    @Override
    public void refreshAll ()
    throws GitException
    {
        this.backend.createPackRefsCommand ().packRefs (true, OutputListener.ECHO);
    }


    @Override
    public Random getRandom ()
    {
        return this.random;
    }


    @Override
    @Nullable
    public final PersonIdent2 getCurrentRef ()
    throws GitStateException
    {
        // Opens the repository again through getGitRepository and reads the configured user
        // identity from it; the result may be null.
        return GitRepository.readUserIdentity (getGitRepository ());
    }

}
