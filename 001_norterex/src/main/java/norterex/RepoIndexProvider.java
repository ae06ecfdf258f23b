/*
 * Turns a repository into its RepoIndex; DEFAULT is a DefaultResolver instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepoIndexProvider {

	RepoIndexProvider DEFAULT = new DefaultResolver();

	RepoIndex resolve(@NotNull GitRepository repository);

}
