/*
 * Lists refs of a remote by running git ls-remote with symbolic-ref output through the command
 * runner set up in the constructor, parsing the output with LsRemoteRefs. lsRemote resolves the
 * connection details for the remote, asks for every ref under a prefix plus HEAD, and returns the
 * parsed listing. listHeads asks for branches; getRemoteRef looks up one ref by its full name.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteRefLister extends RepoCommand {
    private final Path remotePath;
    private final ConfigContext remoteConfig;

    public RemoteRefLister(@NotNull Path remotePath, @NotNull GitExecutable gitExecutable, @NotNull ConfigContext remoteConfig) {
        super(remotePath, gitExecutable.newCommandRunner());
        this.remotePath = remotePath;
        this.remoteConfig = remoteConfig;
    }

    @Nullable
    public Sha1Digest getRemoteRef(@NotNull Textual remote, @NotNull CommitRef3 ref,
                                   @NotNull OutputListener procListener, @NotNull Flag isCancelled) throws GitException {
        // The full name is sent as a prefix with a trailing star, so other refs may be listed;
        // only the exact ref is taken from the map, and null means the remote lacks it.
        return lsRemote(remote, ref.getFullName(), procListener, isCancelled, false)
                .getRefs().get(ref);
    }

    @NotNull
    public RemoteRefListing listHeads(@NotNull Textual remote, @NotNull OutputListener procListener, @NotNull Flag isCancelled,
                                 boolean ipv4) throws GitException {
        return lsRemote(remote, "refs/heads/", procListener, isCancelled, ipv4);
    }

    @NotNull
    public RemoteRefListing lsRemote(@NotNull Textual remote, @NotNull String refs, @NotNull OutputListener procListener, @NotNull Flag isCancelled,
                                boolean ipv4) throws GitException {
        isCancelled.setRequested(true);
        RemoteLocation remoteLink = RemoteLocation.fromRemote(remote);
        // A failed resolution keeps the location built from the remote; either source may give
        // null, which is rejected below.
        try {
            remoteLink = RemoteFetch.resolveRemoteUrl(remotePath, remote, remoteConfig);
        } catch (GitException e) {
            // keep the location derived from the remote itself
        }
        if (remoteLink == null) {
            throw new GitException("Invalid remote URL");
        }
        CommandLine cmd = new CommandLine("ls-remote");
        cmd.add("--symref");
        cmd.add(remote.toText());
        cmd.add(refs + '*');
        cmd.add("HEAD");

        final LsRemoteRefs lsRefs = new LsRemoteRefs(procListener);
        createRunner(cmd)
                .setOptions(remoteLink)
                .setHooks(isCancelled)
                .setVerbose(ipv4)
                .execute(lsRefs);
        // The same object handed to execute is returned as the listing.
        return lsRefs;
    }
}
