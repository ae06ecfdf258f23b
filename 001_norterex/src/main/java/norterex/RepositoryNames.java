/*
 * Helpers that list a remote's heads and derive a display name for a repository from a URI path or
 * a file path.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryNames {
    public RepositoryNames() {
    }

    public static RemoteRefListing openRepository(ResourceUri repo, @NotNull Path cwd, @NotNull GitExecutable gitExecutable, @NotNull OutputListener listener, @NotNull Flag cancelation, boolean fullCheck) throws GitException {
        // The lister gets the working directory, the executable and its repository config;
        // listHeads receives the URI wrapped as a textual location.
        RemoteRefLister refLister = new RemoteRefLister(cwd, gitExecutable, gitExecutable.getRepositoryConfig());
        return refLister.listHeads(new TextualLocation(repo), listener, cancelation, fullCheck);
    }

    @Nullable
    public static String getRepositoryName(ResourceUri repo) {
        return extractRepositoryName(repo.getPath(true));
    }

    @Nullable
    public static String getRepositoryName(Path repo) {
        return extractRepositoryName(repo.toString());
    }

    @Nullable
    private static String extractRepositoryName(String repo) {
        String value = repo.replace(File.separatorChar, '/');
        int lastSlash = Math.max(value.lastIndexOf("/"), value.lastIndexOf(":"));
        String res = lastSlash >= 0 ? value.substring(lastSlash + 1) : value;
        if (res.endsWith(".git")) {
            res = res.substring(0, res.length() - ".git".length());
        }

        if (res.endsWith(".hg")) {
            res = res.substring(0, res.length() - ".hg".length());
        }

        return StringUtils.trimToNull(res);
    }

}
