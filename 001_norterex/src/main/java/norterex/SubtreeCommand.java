package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commands related to the 'subtree' strategy.
 */
public class SubtreeCommand extends PathCommand
{
    
    public SubtreeCommand(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner)
    {
        super(paths, runner);
    }
    
    /**
     * Adds commits as new subtree.
     *
     * @param prefix destination path of the subtree
     * @param commit commit to be added
     * @param squash only add a single commit
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void addSubtree(@NotNull FsPath prefix, @NotNull Sha1Digest commit, boolean squash,
            @NotNull OutputListener listener) throws GitException
    {
        CommandLine cmd = new CommandLine("subtree");
        cmd.add("add");
        // The prefix is relative to the repository root, for example "--prefix=lib/foo".
        cmd.add("--prefix=" + prefix.toRelativeString());
        if (squash) cmd.add("--squash");
        // The full hex ID is passed, so no ref name needs to be resolved.
        cmd.add(commit.toHexString());
        
        run(cmd, listener);
    }
    
    /**
     * Merges commits from a subtree.
     *
     * @param prefix destination path of the subtree
     * @param ref merge ref
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void mergeSubtree(@NotNull FsPath prefix, @NotNull NamedRef2 ref,
            @NotNull OutputListener listener) throws GitException
    {
        CommandLine cmd = new CommandLine("subtree");
        cmd.add("merge");
        cmd.add("--prefix=" + prefix.toRelativeString());
        // The ref is passed by its plain name; Git resolves it against the repository.
        cmd.add(ref.getName());
        
        run(cmd, listener);
    }
    
    /**
     * Splits off a subtree and creates the new ref.
     *
     * @param prefix source path of the subtree
     * @param ref new destination ref
     * @param annotation commit message prefix
     * @param rejoin this subtree should be rejoined after splitting
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void splitSubtree(@NotNull FsPath prefix, @NotNull CommitRef3 ref,
        @Nullable String annotation, boolean rejoin, @NotNull OutputListener listener)
        throws GitException
    {
        // The split result is written to a branch given by "-b", so the ref must be a branch, and
        // an annotation, if given, must not be empty.
        Assertions.assertTrue(ref.isBranch());
        Assertions.assertTrue(annotation == null || annotation.length() >= 1);
        
        CommandLine cmd = new CommandLine("subtree");
        cmd.add("split");
        cmd.add("--prefix=" + prefix.toRelativeString());
        if (annotation != null) cmd.add("--annotate=" + annotation);
        if (rejoin) cmd.add("--rejoin");
        cmd.add("-b");
        // The short name is used, for example "feature" rather than "refs/heads/feature".
        cmd.add(ref.getShortName());
        
        run(cmd, listener);
    }
    
}
