/*
 * Bundles the git executable, a path provider and a repository tree factory, which
 * RepositoryClient reads when it is constructed.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class ClientContext implements GitExecutableProvider {
	private final GitExecutable gitExecutable;
	private final PathProvider refs;
	private final RepositoryTreeFactory pool;
	
	public ClientContext(@NotNull GitExecutable gitExecutable, @NotNull PathProvider refs, @NotNull RepositoryTreeFactory pool) {
		this.gitExecutable = gitExecutable;
		this.refs = refs;
		this.pool = pool;
	}

	@Override
	@NotNull
	public GitExecutable getGitExecutable() {
		return this.gitExecutable;
	}

	public TempPathProvider getRefs() {
		return this.refs;
	}

	/**
	 * Delegates to the path provider, the same object that getRefs returns.
	 */
	public Path getPath() {
		return this.refs.getPath();
	}

	public RepositoryTreeFactory getPool() {
		return this.pool;
	}
}
