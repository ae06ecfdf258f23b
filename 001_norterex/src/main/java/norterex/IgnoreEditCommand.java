/*
 * Finds the Git ignore files that apply to a repository and opens a dialog to pick one for
 * editing. run opens the repository and scans its status from the root with an IgnoreFileVisitor,
 * which calls collectIgnoreFiles for the rule sets it reaches. That method builds a tree of
 * IgnoreEntry nodes, using a shared visited set, a directory map and a result list. run returns an
 * EDT task that shows a warning when nothing was found, or else the IgnoreEditDialog with entries
 * matching the optional revision highlighted.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IgnoreEditCommand implements ConfigTask {
    private static final Logger2 LOG = Log.getLogger("norterex.ignore.edit");

    final RepositoryInfo repository;
    private final FsPath revision;
    private final boolean recursive;
    final EditorContext context;
    final PathRefreshCallback cache;
    final CommandContext log;

    public IgnoreEditCommand(@NotNull RepositoryInfo repository, @Nullable FsPath revision, boolean recursive, EditorContext context, PathRefreshCallback cache, CommandContext log) {
        this.repository = repository;
        this.revision = revision;
        this.recursive = recursive;
        this.context = context;
        this.cache = cache;
        this.log = log;
    }

    @Override
    public EdtTask run(@NotNull RepositoryClientFactory env, @NotNull ProgressSink progressSink, @NotNull Flag flag, @NotNull ShellScope scope) throws GitException {
        final List r = new ArrayList();

        try (RepositoryClient client = env.createClientEnvironment(this.repository)) {
            Repository6 r2 = client.openRepository();
            // An invalid layout aborts with a GitException before any scan.
            if (!r2.isLayoutValid()) {
                throw new GitException("Repository is not valid.");
            }

            final ScanResult d = ScanResult.of(FsPath.ROOT, ChangeType.RECURSIVE);
            
            ScanCache o = new ScanCache(false);
            ScanFilter context = new ScanFilter(r2, client.getGitExecutable(), o);
            StatusScanner2 scanner = StatusScanner2.create(d, context);
            final Map d2 = new HashMap();
            final Set s = new HashSet();
            // When createScan returns null no visitor runs, r stays empty and the no-files warning
            // is shown.
            StatusScanContext scan = scanner.createScan(scanner.getInitializedRanges());
            if (scan != null) {
                scanner.performScan(scan, new IgnoreFileVisitor(this, flag, scan, s, d2, r));
            }
        }

        // Each task receives its own scope when it runs, while the failure handler is built with
        // the scope passed to run.
        return r.isEmpty() ? (scope1) -> {
            MessageDialogs.showWarningLater("sgIgnoreEditNoFilesFound", IgnoreStrings.editIgnoreFileTitle(),
                    "No ignore files found.",
                    "There seems to be no Git ignore file for your repository.", false, scope1);
        } : (scope2) -> {
            IgnoreFileRevealFailure failure = new IgnoreFileRevealFailure(this, scope);
            IgnoreEditDialog editDialog = new IgnoreEditDialog(r, this.revision, failure, this.context.getParentPane().getSession(), scope2);
            editDialog.show(new ForwardRefreshAction(this, editDialog));
        };
    }

    /**
     * Adds the rule set at the given depth of ignore as a node, once only, because the visited set
     * s rejects repeats. LOCAL rule sets whose file is not a regular file are skipped. With a
     * revision, matchRule supplies the status and matching rule used for highlighting; a read
     * error is only logged and leaves both null. The node is then attached under the nearest
     * ancestor entry in d, or added to r as top-level, and registered in d under its own
     * directory.
     */
    final void collectIgnoreFiles(int depth, @NotNull GitIgnore ignore, @NotNull Set s, @NotNull Map d, @NotNull List r) {
        RuleSet source = ignore.ruleAt(depth);
        if (source == null) {
            return;
        }

        if (!s.add(source)) {
            return;
        }
        
        if (!Files.isRegularFile(source.getFile()) && source.getSource() == IgnoreSource.LOCAL) {
            return;
        }

        IgnoreStatus status = null;
        IgnoreRule rule = null;
        if (this.revision != null) {
            try {
                ObjectHolder holder = new ObjectHolder();
                status = ignore.matchRule(source, this.revision, this.recursive, holder);
                rule = (IgnoreRule)holder.getValue();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }

        // Example: with a/.gitignore registered in d, a rule set in a/b checks a/b, then a, and
        // becomes a child of a's entry.
        FsPath dir = source.getDirectory();
        FsPath p = dir;
        IgnoreEntry r2 = null;

        // find the entry of the nearest enclosing directory
        while(p != null) {
            r2 = (IgnoreEntry)d.get(p);
            if (r2 != null) {
                break;
            }

            p = p.getParent();
        }

        IgnoreEntry n = new IgnoreEntry(source, status, rule);
        if (r2 != null) {
            r2.addChild(n);
        } else {
            r.add(n);
        }

        // A later rule set for the same directory replaces this one in d, so nodes found
        // afterwards attach to the latest.
        d.put(dir, n);
    }
}
