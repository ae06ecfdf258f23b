/*
 * Registers an existing nested Git working tree as a submodule of its parent repository. The check
 * step, tryAddSubmodule, rejects paths whose real location differs from the computed one and paths
 * that are not a working-tree root. It then opens a client on the nested tree and hands over to
 * addSubmodule. That step builds candidate URLs from the two repositories' origin remotes, lets
 * the user choose one when a shell scope is given, and runs the submodule add command. Change
 * notifications are sent first for the submodule path and then for the parent root.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class SubmoduleAddOperation extends SingleRefOperation {
    /**
     * May be null; addSubmodule then skips the dialog and falls back to the submodule's own origin
     * URL.
     */
    private final ShellScope context;

    /**
     * The result always ends with submoduleUrl. When relativize2 yields a relative form of the
     * submodule URL against the base, that form comes first, giving [relative, absolute];
     * otherwise the list holds submoduleUrl alone.
     */
    public static List buildCandidateUrls(String submoduleUrl, @Nullable String baseUrl) {
        if (baseUrl == null) {
            return Collections.singletonList(submoduleUrl);
        } else {
            String relativePath = ResourceUri.relativize2(ResourceUri.parse(baseUrl), ResourceUri.parse(submoduleUrl));
            return (List) (relativePath == null ? Collections.singletonList(submoduleUrl) : Arrays.asList(relativePath, submoduleUrl));
        }
    }

    public static boolean tryAddSubmodule(FsPath parentPath, RepositoryClient parentClient, CommandOutputSink output, ChangeTracker changeTracker, ShellScope context) throws GitException {
        Path subPath = parentClient.getRepository().toPath(parentPath);

        try {
            // A path that cannot be resolved (IOException), or whose real normalized form differs
            // from the path built from the parent, returns false before anything is changed.
            if (!PathUtils.toRealPathNormalized(subPath).equals(subPath)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        if (!GitRepository.isWorkingTreeRoot(subPath, parentClient.openRepository().getFileSystem())) {
            return false;
        }

        // The nested client is closed by try-with-resources before the parent-wide notification
        // below.
        try (RepositoryClient client = parentClient.getFactory().createClientEnvironment(new FilePath(subPath))) {
            addSubmodule(parentPath, parentClient, client, output, changeTracker, context);
        }

        // The whole parent tree is notified even when addSubmodule returned early because the
        // dialog was cancelled, and true is still returned then.
        changeTracker.notifyPath(FsPath.ROOT, ChangeType.INFINITY, true);
        return true;
    }

    public SubmoduleAddOperation(TaskContext repo, ShellScope context) {
        super(repo);
        this.context = context;
    }

    @Override
    protected void runOnRef(FsPath ref, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag canceled) throws GitException {
        tryAddSubmodule(ref, client, output, tracker, this.context);
    }

    private static void addSubmodule(FsPath path, RepositoryClient parentClient, RepositoryClient subClient, CommandOutputSink output, ChangeTracker updater, ShellScope context) throws GitException {
        // A submodule entry records a commit, so a nested repository without a HEAD commit is
        // refused outright.
        if (subClient.openRepository().getHeadCommit() == null) {
            throw new GitException("Can't add empty submodule.", "The submodule requires to have at least one commit so it can be registered in the parent repository.");
        } else {
            RemoteConfig parentRemotes = RemoteConfig.load(parentClient.openRepository());
            Path subPath = parentClient.getRepository().toPath(path);
            RemoteConfig subRemotes = RemoteConfig.load(subClient.openRepository());
            Remote parentRemote = parentRemotes.getOriginRemote();
            Remote subRemote = subRemotes.getOriginRemote();
            ResourceUri parentUrl = parentRemote != null ? parentRemote.getFetchUrl() : null;
            ResourceUri subUrl = subRemote != null ? subRemote.getFetchUrl() : null;
            List candidateUrls;
            ResourceUri defaultUrl;
            // With an origin on the nested repository, its URL (and a form relative to the
            // parent's origin, if one exists) are the candidates. Without one, the local absolute
            // path is the only candidate and a file URI is the default.
            if (subUrl != null) {
                if (parentUrl != null) {
                    candidateUrls = buildCandidateUrls(subUrl.toEncodedString(false), parentUrl.toEncodedString(false));
                } else {
                    candidateUrls = Collections.singletonList(subUrl.toEncodedString(false));
                }

                defaultUrl = subUrl;
            } else {
                candidateUrls = Collections.singletonList(PathUtils.getAbsolutePath(subPath));
                defaultUrl = ResourceUri.fromPath(subPath);
            }

            ResourceUri subUrlToUse;
            if (context != null) {
                // The dialog is built through BlockingLoader; a null result stops the method
                // without registering anything and without an error.
                SubmoduleRegisterDialog dialog = ((SubmoduleRegisterDialog) BlockingLoader.getResult(() -> new SubmoduleRegisterDialog(candidateUrls, context)));
                if (dialog == null) {
                    return;
                }

                subUrlToUse = ResourceUri.parse(dialog.getSelectedPath());
            } else if (subRemote != null) {
                subUrlToUse = subRemote.getFetchUrl();
            } else {
                subUrlToUse = null;
            }

            if (subUrlToUse == null) {
                throw new GitException("Can't determine submodule URL for '" + subPath + "'.");
            } else {
                parentClient.createSubmoduleCommand().addSubmodule(path, subUrlToUse, defaultUrl, null, output.getMonitor());
                // Only the submodule's own path is notified here; tryAddSubmodule adds the root
                // notification after the nested client is closed.
                updater.notifyPath(path, ChangeType.INFINITY, true);
            }
        }
    }
}
