package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A content proposal provider for path names.
 */
public class PathProposalProvider extends CompletionSupport
{
    /**
     * Shared by all providers; while it is null, proposals are computed synchronously on the
     * calling thread.
     */
    private static Executor executor;

    public static void setExecutor(Executor executor)
    {
        PathProposalProvider.executor = executor;
    }

    /** resolves relative path texts */
    private final SettingsOwner pathResolver;

    /** whether only folders are accepted */
    private final boolean foldersOnly;

    /** the directory to resolve relative input against, may be <code>null</code> */
    private Path currentDirectory;
    /** pending task */
    transient Runnable pendingTask;

    /**
     * Creates a content proposal provider for path names.
     *
     * @param pathResolver resolves relative path texts
     * @param foldersOnly whether only folders are accepted. {@code false} to accept files, too
     */
    public PathProposalProvider(@NotNull SettingsOwner pathResolver, boolean foldersOnly)
    {
        this.pathResolver = pathResolver;
        this.foldersOnly = foldersOnly;
    }

    @Override
    protected void computeItems(@NotNull CaretContext context, @NotNull Control control, @NotNull StreamingCallback callback)
    {
        if (executor == null)
        {
            // fallback if no executor is available
            collectProposals(context, callback);
            return;
        }

        Runnable task = new ProposalTask(this, context, callback, control);
        // Set before execution so GuardedCallback can tell whether a newer request replaced this
        // one and drop the older result.
        pendingTask = task;
        executor.execute(task);
    }

    @Override
    protected boolean isTriggerChar(char ch)
    {
        // Every printable character, i.e. anything from the space upward, triggers completion;
        // control characters do not.
        return ch >= 0x20;
    }

    @Override
    protected boolean isTriggerText(@NotNull String prefix)
    {
        return prefix.endsWith("/") || prefix.endsWith("\\");
    }

    /**
     * Sets the directory against which relative input is resolved.
     *
     * @param path the directory, may be <code>null</code>
     */
    public final void setCurrentDirectory(Path path)
    {
        this.currentDirectory = path;
    }

    /**
     * Returns whether a trailing separator is appended to the proposal of this directory.
     *
     * @param path the path to be checked
     * @return {@code true} if accepted
     */
    protected boolean isAcceptable(Path path)
    {
        return true;
    }

    void collectProposals(@NotNull CaretContext context, @NotNull StreamingCallback callback)
    {
        String prefix = context.prefix;

        // scan prefix for only path parts, no name
        Path base;
        int replaceStart = context.lineStart;
        String path = null;

        /** the position of the last path separator */
        int lastSeparator = Math.max(prefix.lastIndexOf(File.separatorChar), prefix.lastIndexOf('/'));
        if (lastSeparator >= 0)
        {
            path = prefix.substring(0, lastSeparator + 1);
            base = PathUtils.toPathOrNull(path);
            if (base == null)
            {
                // not a valid path
                callback.onComplete();
                return;
            }

            if (base.isAbsolute())
            {
                try
                {
                    // Failure to resolve the real path is ignored and the
                    // normalized-but-unresolved base is still listed below.
                    base = base.normalize().toRealPath(LinkOption.NOFOLLOW_LINKS);
                }
                catch (IOException ignored)
                {
                    // once again not a valid path
                }
                // Absolute input gets absolute insert texts from createProposal, so the typed
                // prefix is not prepended.
                path = null;
            }
            else
            {
                base = pathResolver.toPath(path);
                if (base == null)
                {
                    // nothing to resolve
                    callback.onComplete();
                    return;
                }

                if (!base.isAbsolute())
                {
                    if (currentDirectory == null)
                    {
                        // must be an absolute path
                        callback.onComplete();
                        return;
                    }

                    // Reached only when the resolver returned a relative path; the typed text is
                    // then resolved against the current directory.
                    base = PathUtils.resolveChildOrNull(currentDirectory, path);
                    if (base == null)
                    {
                        // not a valid path
                        callback.onComplete();
                        return;
                    }
                }
            }

            // proposals replace the text from the last separator on
            replaceStart += lastSeparator;
        }
        else
        {
            // no path in prefix (only a name)
            if (currentDirectory == null)
            {
                // must be an absolute path
                callback.onComplete();
                return;
            }

            base = currentDirectory;
        }

        List<Path> entries;
        try
        {
            entries = FileUtils2.listFilesNormalized(base);
        }
        catch (IOException e)
        {
            // path does not exist
            callback.onComplete();
            return;
        }

        // With no separator lastSeparator is -1, so substring(0) keeps the whole prefix as the
        // name part.
        prefix = prefix.substring(lastSeparator + 1);
        String prefixLowerCase = prefix.toLowerCase();
        filterByPrefix(prefixLowerCase, entries);

        List<Path> resolved = resolveEntries(entries, base);
        // A single entry already equal to the typed name, ignoring case, offers nothing new, so no
        // popup is shown.
        if (resolved.size() == 1 &&
            PathUtils.getName(resolved.iterator().next()).equalsIgnoreCase(prefixLowerCase)
           )
        {
            // exact match, nothing to do here
            callback.onComplete();
            return;
        }

        if (resolved.isEmpty())
        {
            // no result, nothing to do here
            callback.onComplete();
            return;
        }

        List<PathProposal> proposals = new ArrayList<>(resolved.size());
        for (Path file : resolved)
        {
            boolean isDirectory = isDirectoryOrBundle(file);
            boolean hidden = isHiddenOrExcluded(file);
            PathProposal proposal = createProposal(file, isDirectory, hidden, path);
            proposals.add(proposal);
        }

        // Must sort before preselection so the first case-matching proposal in display order is
        // chosen.
        sortProposals(proposals);

        // preselect an item with the same case as the input - if possible
        PathProposal toBeSelected = null;
        for (PathProposal proposal : proposals)
        {
            if (StringUtils.matchesIgnoringLowerCase(prefix, proposal.displayText))
            {
                toBeSelected = proposal;
                break;
            }
        }

        callback.accept(new CompletionRequest(proposals, toBeSelected, replaceStart, context.caretOffset, context.lineStart));
    }

    private List resolveEntries(List entries, Path directory)
    {
        List resolvedEntries = new ArrayList(entries.size());
        for (Path path : (List<Path>) entries)
        {
            // Only the file name is kept so entries sit under base as typed, not under the
            // normalized listing directory.
            resolvedEntries.add(directory.resolve(path.getFileName()));
        }
        return resolvedEntries;
    }

    /**
     * Creates a path proposal.
     *
     * @param path the path
     * @param isDirectory whether this is a directory
     * @param hidden whether the path is hidden or excluded
     * @param prefix the prefix to be prepended to the name or <code>null</code>
     * @return a proposal wrapping the path
     */
    private PathProposal createProposal(Path path, boolean isDirectory, boolean hidden, @Nullable String prefix)
    {
        String name = PathUtils.getName(path);
        char separator = File.separatorChar;

        // Without a typed relative prefix, the full absolute path is inserted with the platform
        // separator.
        String insertText = PathUtils.getAbsolutePath(path);
        if (prefix != null)
        {
            insertText = prefix + name;
            // Relative proposals always end with '/', regardless of platform.
            separator = '/';
        }

        if (isDirectory && isAcceptable(path))
        {
            // mark it as folder
            insertText += separator;
        }

        return new PathProposal(isDirectory, hidden, insertText, name);
    }

    /**
     * Sorts the proposals.
     * @param proposals the proposals to be sorted
     */
    private void sortProposals(List proposals)
    {
        proposals.sort((a, b) ->
        {
            PathProposal pa = (PathProposal) a;
            PathProposal pb = (PathProposal) b;

            if (pa.highlighted != pb.highlighted)
            {
                // Negated so hidden or excluded entries sort after visible ones.
                return -Comparators.compareBooleans(pa.highlighted, pb.highlighted);
            }
            if (pa.bracketed != pb.bracketed)
            {
                return Comparators.compareBooleans(pa.bracketed, pb.bracketed);
            }

            // finally by name
            return Comparators.naturalCompare(pa.displayText, pb.displayText);
        });
    }

    private void filterByPrefix(String prefix, Collection candidates)
    {
        // The prefix must already be lower case; names are lower-cased before comparing.
        candidates.removeIf((Predicate<Path>) path -> !matchesPrefix(path, prefix));
    }

    private boolean matchesPrefix(Path path, String prefix)
    {
        if (prefix.isEmpty())
        {
            return true;
        }

        String name = PathUtils.getName(path);
        return name.toLowerCase().startsWith(prefix);
    }

    /**
     * Returns whether a file or directory is hidden, or is no folder while only folders are accepted.
     *
     * @param path a file or directory
     * @return {@code true} if hidden or excluded, {@code false} if accepted
     */
    private boolean isHiddenOrExcluded(Path path)
    {
        try
        {
            if (Files.isHidden(path))
            {
                return true;
            }
        }
        catch (IOException e)
        {
            // assume hidden
            return true;
        }

        // In folders-only mode files are still listed but marked, which dims them and sorts them
        // last.
        if (foldersOnly && !PathUtils.isDirectory(path))
        {
            // only folders
            return true;
        }
        return false;
    }

    private static boolean isDirectoryOrBundle(Path path)
    {
        if (PathUtils.isDirectory(path))
        {
            return true;
        }

        String fileName = PathUtils.getName(path);
        // Index greater than 0 requires at least one character before ".app", so a name that is
        // just ".app" is not a bundle.
        return Platform2.isMacOs() && fileName.lastIndexOf(".app") > 0;
    }
}
