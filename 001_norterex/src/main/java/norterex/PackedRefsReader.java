/*
 * Supplies the packed refs for a repository; DEFAULT reads the packed-refs file in the git
 * directory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PackedRefsReader {

	PackedRefsReader DEFAULT = (repo, commonDir) -> (new PackedRefsFile(repo.getLayout().getGitDir())).read();


	public PackedRefs readPackedRefs(@NotNull GitRepository repo, boolean commonDir)
		throws RepositoryException;

}
