package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stash-related commands.
 */
public class StashCommand extends PathspecCommand
{
    
    private final Repository6 reflog;
    
    public StashCommand(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner,
            @NotNull Repository6 reflog, @NotNull TempPathProvider tempPaths)
    {
        super(paths, runner, tempPaths);
        this.reflog = reflog;
    }
    
    /**
     * Creates a new stash.
     *
     * @param keepIndex keep the index
     * @param includeUntracked include untracked files
     * @param message user specified message
     * @param listener message listener
     * @return the stash entry, or {@code null}
     * @throws GitException if the command fails
     */
    @Nullable
    public StashReflogEntry pushStash(boolean keepIndex, boolean includeUntracked, @Nullable String message,
            @NotNull OutputListener listener) throws GitException
    {
        // The existing stash IDs are taken before pushing, so the new entry can afterwards be
        // found as the one ID not in this set.
        Set<Sha1Digest> ids = getStashIds();
        
        CommandLine cmd = new CommandLine("stash");
        cmd.add("push");
        if (keepIndex) cmd.add("--keep-index");
        if (includeUntracked) cmd.add("--include-untracked");
        if (message != null) {
            cmd.add("--message");
            cmd.add(escapeStashMessage(message));
        }
        // Returns null from findNewStash when nothing was stashed, for example when there were no
        // local changes.
        run(cmd, listener);
        
        // Stash should've been created
        return findNewStash(ids);
    }
    
    /**
     * Creates a new stash for the given paths.
     *
     * @param paths the paths to process
     * @param keepIndex keep the index
     * @param includeUntracked include untracked files
     * @param message user specified message
     * @param listener message listener
     * @return the stash entry, or {@code null}
     * @throws GitException if the command fails
     */
    @Nullable
    public StashReflogEntry pushStashPaths(@NotNull List paths, boolean keepIndex, boolean includeUntracked,
            @Nullable String message, @NotNull OutputListener listener) throws GitException
    {
        Set<Sha1Digest> ids = getStashIds();
        
        CommandLine cmd = new CommandLine("stash");
        cmd.add("push");
        if (keepIndex) cmd.add("--keep-index");
        if (includeUntracked) cmd.add("--include-untracked");
        if (message != null) {
            cmd.add("--message");
            cmd.add(escapeStashMessage(message));
        }
        // Same flow as pushStash, except that the paths are passed as a pathspec and no progress
        // is reported.
        runWithPathspec(cmd, paths, listener, ProgressSink.NONE);
        
        // Stash should've been created
        return findNewStash(ids);
    }
    
    /**
     * Restores working directory changes from stash.
     *
     * @param stash stash entry to restore
     * @param index restore index changes
     * @param drop drop stash after applying it
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void applyStash(Sha1Digest stash, boolean index, boolean drop, @NotNull OutputListener listener)
        throws GitException
    {
        CommandLine cmd = new CommandLine("stash");
        if (drop) {
            cmd.add("pop");
        } else {
            cmd.add("apply");
        }
        if (index) cmd.add("--index");
        // Applies by reflog name rather than by ID, so the entry must still be present in the
        // stash reflog or this throws.
        cmd.add(findStashName(stash, reflog));
        run(cmd, listener);
    }
    
    /**
     * Removes the stash entry.
     *
     * @param stash stash entry to remove
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void dropStash(Sha1Digest stash, @NotNull OutputListener listener)
        throws GitException
    {
        CommandLine cmd = new CommandLine("stash");
        cmd.add("drop");
        // The name is looked up fresh each time because the "@{n}" index of an entry shifts as
        // other stashes are pushed or dropped.
        cmd.add(findStashName(stash, reflog));
        run(cmd, listener);
    }
    
    /**
     * Creates an unnamed entry from a specified commit. You need to have a commit object before you can store
     * it explicitly.
     *
     * @param stash stash commit to store
     * @param message user message (default is the commit's message)
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void storeStash(@NotNull Sha1Digest stash, @Nullable String message, @NotNull OutputListener listener)
        throws GitException
    {
        CommandLine cmd = new CommandLine("stash");
        cmd.add("store");
        // "-m" is always passed, so without a user message the commit's own message is used,
        // unescaped.
        cmd.add("-m");
        if (message != null) {
            cmd.add(escapeStashMessage(message));
        } else {
            cmd.add(reflog.getCommit(stash).getMessage());
        }
        cmd.add(stash.toHexString());
        run(cmd, listener);
    }
    
    @NotNull
    private Set<Sha1Digest> getStashIds()
        throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2,
        UnexpectedTypeException
    {
        Set<Sha1Digest> ids = new HashSet<Sha1Digest>();
        for (StashReflogEntry stash : (List<StashReflogEntry>) RefList.getStashes(reflog.getHandle())) {
            ids.add(stash.getCommitId());
        }
        return ids;
    }
    
    @Nullable
    private StashReflogEntry findNewStash(Set<Sha1Digest> ids)
        throws GitException
    {
        // The first entry whose ID was not there before the push counts as the new stash; it must
        // be at "@{0}", otherwise the result is ambiguous and an exception is thrown.
        for (StashReflogEntry stash : (List<StashReflogEntry>) RefList.getStashes(reflog.getHandle())) {
            if (ids.contains(stash.getCommitId())) continue;
            if (!stash.getName().contains("@{0}")) {
                throw new GitException("Could not reliably determine stash ID.");
            }
            return stash;
        }
        // Every stash ID was already known, so the push created nothing.
        return null;
    }
    
    private static String escapeStashMessage(@NotNull String message)
    {
        // Escape quotes under Windows platform
        return Platform2.isWindows() ? message.replace("\"", "\\\"") : message;
    }
    
    private static String findStashName(Sha1Digest commitId, Repository6 reflog)
        throws GitException
    {
        for (StashReflogEntry stash : (List<StashReflogEntry>) RefList.getStashes(reflog.getHandle())) {
            if (stash.getCommitId().equals(commitId)) {
                return stash.getName();
            }
        }
        // Thrown when no stash has this commit ID, for example because it was dropped in the
        // meantime.
        throw new GitException("Couldn't not find stash '" + commitId + "' in reflog.");
    }
    
}
