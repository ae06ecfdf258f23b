package norterex;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commands dealing with submodules.
 */
public class SubmoduleCommand extends PathCommand
{
    
    private final Repository6 reflog;
    
    public SubmoduleCommand(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner, @NotNull Repository6 reflog)
    {
        super(paths, runner);
        this.reflog = reflog;
    }
    
    /**
     * Initializes all submodules, see "git submodule init" for details.
     *
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void initSubmodules(@NotNull OutputListener listener) throws GitException
    {
        run(CommandLine.create("submodule", "init"), listener);
    }
    
    /**
     * Initializes a specific submodule, see "git submodule init" for details.
     *
     * @param path submodule path
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void initSubmodule(FsPath path, OutputListener listener) throws GitException
    {
        CommandLine cmd = new CommandLine("submodule");
        cmd.add("init");
        // A single resolved path is passed through checkContinuous, so the command acts on exactly
        // this submodule.
        cmd.addAll(checkContinuous(Collections.singletonList(resolvePath(path))));
        run(cmd, listener);
    }
    
    /**
     * Changes the URL of a submodule in the configuration (submodule.&lt;name&gt;.url).
     *
     * @param path submodule path
     * @param url new URL of the submodule
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void setSubmoduleUrl(FsPath path, ResourceUri url, OutputListener listener)
        throws GitException
    {
        WritableConfig configuration = reflog.getConfig();
        // Reloads before writing so the change is applied to the current on-disk config, then
        // loads again to pick up the written value.
        configuration.reload();
        // getSubmoduleName supplies the key of the config section; when no name is known it falls
        // back to the relative path.
        configuration.setValue("submodule", getSubmoduleName(path), "url", url.toEncodedString(true));
        configuration.load();
    }
    
    /**
     * @param path      the path of the submodule
     * @param active    whether the submodule is requested to be "active" (submodule.&lt;name>.active)
     * @throws GitException
     */
    public void setSubmoduleActive(FsPath path, boolean active) throws GitException
    {
        WritableConfig configuration = reflog.getConfig();
        configuration.reload();
        configuration.setEntry("submodule", getSubmoduleName(path), "active", active);
        configuration.load();
    }
    
    /**
     * Updates the specified submodule.
     *
     * @param path submodule path
     * @param init update the submodule's URI before cloning
     * @param fetch fetch the content from the remote
     * @param listener message listener
     * @param progress progress listener
     * @throws GitException if the command fails
     */
    public void updateSubmodule(@NotNull FsPath path, boolean init, boolean fetch, @NotNull OutputListener listener,
            @NotNull ProgressSink progress)
        throws GitException
    {
        CommandLine cmd = new CommandLine("submodule");
        cmd.add("update");
        if (!fetch) cmd.add("--no-fetch");
        if (init) cmd.add("--init");
        
        GitMessageHandler handler;
        // "--progress" and progress parsing are used only when the Git version is at least 2.27;
        // older versions run without progress reporting.
        if (GitExecutable.isVersionAtLeast(getKey(), "2.27")) {
            cmd.add("--progress");
            FetchProgress fetchProgress = new FetchProgress(progress);
            handler = new GitMessageHandler(listener, fetchProgress, false);
        } else {
            handler = new GitMessageHandler(listener, null);
        }
        
        cmd.addAll(checkContinuous(Collections.singletonList(resolvePath(path))));

        // Try to resolve ./ and ../.. relative paths
        String url = null;
        // The configured URL takes precedence over the URL from the submodule entry; only the
        // first submodule with a matching path is used.
        Submodules submodules = Submodules.load(WorkingTreeContext.of(reflog), null);
        for (Submodule submodule : (List<Submodule>) submodules.getSubmodules()) {
            if (submodule.getKey().equals(path)) {
                url = submodule.getConfigUrl();
                if (url == null) {
                    url = submodule.getUrl();
                }
                break;
            }
        }

        // A blank URL is treated the same as a missing one.
        url = StringUtils.trimToNull(url);
        if (url == null) {
            throw new GitException("Could not determine URL for submodule " + path + ". "
                + "Is it correctly initialized?");
        }
        // A URL starting with "." is relative, for example "../lib.git", and is resolved against
        // the fetch URL of "origin"; if there is no origin or it cannot be resolved, the relative
        // URL is kept.
        if (url.startsWith(".")) {
            // Relative URL - resolve against the origin URL
            RemoteConfig remoteConfig = RemoteConfig.load(reflog);
            Remote origin = remoteConfig.findRemote(new RefName("origin"));
            ResourceUri originUrl = (origin != null) ? origin.getFetchUrl() : null;
            if (originUrl != null) {
                ResourceUri resolved = ResourceUri.resolve(originUrl, url);
                if (resolved != null) {
                    url = resolved.toEncodedString(false);
                }
            }
        }

        // The resolved URL is used as the remote location, for example to look up credentials.
        createRunner(cmd)
            .setOptions(RemoteLocation.fromUrl(url))
            .execute(handler);
    }
    
    /**
     * Adds a new submodule.
     *
     * @param path submodule path
     * @param url new submodule URL
     * @param location remote URL user identification
     * @param trackBranch submodule branch to track
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void addSubmodule(FsPath path, ResourceUri url, ResourceUri location, @Nullable CommitRef3 trackBranch,
            @NotNull OutputListener listener)
        throws GitException
    {
        // A track branch, if given, must be a branch; only its name without the remote is passed
        // to "--branch".
        Assertions.assertTrue(trackBranch == null || trackBranch.isBranch());
        
        CommandLine cmd = new CommandLine("submodule");
        cmd.add("add");
        if (trackBranch != null) {
            cmd.add("--branch");
            cmd.add(trackBranch.getNameWithoutRemote());
        }
        // "--" ends the options, so a URL or path starting with "-" is not read as an option.
        cmd.add("--");
        cmd.add(url.toEncodedString(true));
        cmd.add(getSubmodulePath(path));
        
        GitMessageHandler handler = new GitMessageHandler(listener, null);
        
        createRunner(cmd)
            .setOptions(RemoteLocation.fromRepository(location))
            .execute(handler);
    }
    
    /**
     * Unregisters the given submodule.
     *
     * @param path submodule path
     * @param force allow deleting in case there is are local modifications
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void deinitSubmodule(FsPath path, boolean force, @NotNull OutputListener listener)
        throws GitException
    {
        CommandLine cmd = new CommandLine("submodule");
        cmd.add("deinit");
        if (force) {
            cmd.add("--force");
        }
        cmd.add(getSubmodulePath(path));
        run(cmd, listener);
    }
    
    /**
     * Removes a submodule.
     *
     * @param path submodule path
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void removeSubmodule(FsPath path, @NotNull OutputListener listener)
        throws GitException
    {
        // A plain status is run first, with its output echoed, before the submodule is
        // deinitialized.
        run(CommandLine.create("status"), OutputListener.ECHO);
        
        CommandLine cmd = new CommandLine("submodule");
        cmd.add("deinit");
        cmd.add(getSubmodulePath(path));
        GitMessageHandler handler = new GitMessageHandler(listener, null);
        // Exit code 1 is accepted, so removal goes on even when deinit fails, for example for a
        // submodule that was never initialized.
        createRunner(cmd).execute(handler, 1); // Allow failure
        
        // Remove the submodule from the index
        CommandLine cmd2 = new CommandLine("rm");
        cmd2.add("--force");
        cmd2.add("--cached");
        cmd2.add(getSubmodulePath(path));
        run(cmd2, listener);

        // After the index entry is gone, the submodule's entry is removed from the submodules
        // file, and that file is then staged.
        Submodules.removeSubmodule(reflog, path);
        
        CommandLine cmd3 = new CommandLine("add");
        cmd3.add(getSubmodulePath(Submodules.GITMODULES));
        run(cmd3, listener);
    }
    
    /**
     * Synchronizes the URL of a submodule.
     *
     * @param path relative path of submodule
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void syncSubmodule(FsPath path, @NotNull OutputListener listener)
        throws GitException
    {
        CommandLine cmd = new CommandLine("submodule");
        cmd.add("sync");
        cmd.add(getSubmodulePath(path));
        run(cmd, listener);
    }
    
    /**
     * Synchronizes the URLs of all submodules.
     *
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void syncSubmodules(@NotNull OutputListener listener)
        throws GitException
    {
        run(CommandLine.create("submodule", "sync"), listener);
    }
    
    private String getSubmodulePath(FsPath path) throws InvalidFsPathException
    {
        // Always use '/' as path separator
        return toRelativePath(resolvePath(path)).replace(File.separatorChar, '/');
    }
    
    private String getSubmoduleName(@NotNull FsPath path) throws GitException
    {
        String name = Submodules.load(WorkingTreeContext.of(reflog), null).getSubmoduleName(path);
        return (name != null) ? name : path.toRelativeString();
    }
    
}
