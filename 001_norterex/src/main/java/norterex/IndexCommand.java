package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Commands dealing with the index.
 */
public class IndexCommand extends PathCommand
{
    
    public IndexCommand(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner)
    {
        super(paths, runner);
    }
    
    /**
     * Runs the 'git update-index --cacheinfo [--add]'.
     *
     * @param path path to add
     * @param mode mode of the new path
     * @param id object ID of the object
     * @param add add the path if missing (not in the index)
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void runCacheInfo(FsPath path, GitFileMode mode, Sha1Digest id, boolean add, OutputListener listener)
        throws GitException
    {
        String modeCode;
        // Only regular and executable files are supported; "644" and "755" are the modes Git
        // accepts for blobs, and any other mode, such as a symlink or gitlink, throws.
        if (mode == GitFileMode.REGULAR_FILE) {
            modeCode = "644";
        } else if (mode == GitFileMode.EXECUTABLE_FILE) {
            modeCode = "755";
        } else {
            throw new GitException("Can't runCacheInfo for mode '" + mode + "'");
        }
        CommandLine cmd = new CommandLine("update-index");
        if (add) cmd.add("--add");
        cmd.add("--cacheinfo");
        cmd.add(modeCode);
        cmd.add(id.toHexString());
        // The path is relative to the repository with '/' separators, as Git expects.
        cmd.add(toRelativePath(resolvePath(path)).replace(File.separatorChar, '/'));
        run(cmd, listener);
    }
    
    /**
     * Updates the index, {@link #refreshIndex(boolean, boolean, OutputListener)} with {@link OutputListener#SILENT}.
     *
     * @param ignoreSubmodules do not check changes in submodules
     * @param forceWriteIndex always write the internal index data
     * @throws GitException if the command fails
     */
    public void updateIndex(boolean ignoreSubmodules, boolean forceWriteIndex)
        throws GitException
    {
        refreshIndex(ignoreSubmodules, forceWriteIndex, OutputListener.SILENT);
    }
    
    /**
     * Refreshes the index.
     *
     * @param ignoreSubmodules do not check changes in submodules
     * @param forceWriteIndex  always write the internal index data
     * @param listener message listener
     */
    public void refreshIndex(boolean ignoreSubmodules, boolean forceWriteIndex,
            OutputListener listener) throws GitException
    {
        CommandLine cmd = new CommandLine("update-index");
        if (ignoreSubmodules) {
            cmd.add("--ignore-submodules");
        }
        if (forceWriteIndex) {
            cmd.add("--force-write-index");
        }
        // -q: files that need an update (modified ones) do not make the refresh fail.
        cmd.add("-q");
        cmd.add("--refresh");
        // Runs with the caller's listener; exit code 1, for files that need a merge during a
        // conflict, does not make the refresh fail either.
        createRunner(cmd)
            .execute(listener, null, 1);
    }
    
    /**
     * Sets the specified paths as "assume unchanged" or "assume changed".
     *
     * @param paths paths to configure
     * @param assumeUnchanged {@code true} to assume the paths haven't changed,
     *                        otherwise, the paths are assumed to be changed
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void setAssumeUnchanged(List paths, boolean assumeUnchanged, OutputListener listener)
        throws GitException
    {
        CommandLine cmd = new CommandLine("update-index");
        cmd.add(assumeUnchanged ? "--assume-unchanged" : "--no-assume-unchanged");
        // Paths are passed on stdin rather than as arguments, which avoids command-line length
        // limits for long lists.
        runWithStdin(cmd, paths, listener);
    }
    
    /**
     * Sets the specified paths as "skip worktree" or "no skip worktree".
     *
     * @param paths paths to configure
     * @param skipWorktree {@code true} to set the paths as "skip working tree",
     *                     o/w the paths are set as "no skip working tree"
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void setSkipWorktree(List paths, boolean skipWorktree, OutputListener listener)
        throws GitException
    {
        CommandLine cmd = new CommandLine("update-index");
        cmd.add(skipWorktree ? "--skip-worktree" : "--no-skip-worktree");
        // Same as setAssumeUnchanged, but sets the skip-worktree bit.
        runWithStdin(cmd, paths, listener);
    }
    
}
