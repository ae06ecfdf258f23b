package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a repository to its RepoIndex; DEFAULT uses Defaults.DEFAULT.
 */
public interface Resolver2 {

	Resolver2 DEFAULT = new DefaultResolver();

	RepoIndex resolve(@NotNull GitRepository repository);

}
