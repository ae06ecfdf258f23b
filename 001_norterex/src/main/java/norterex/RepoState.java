package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit message tools work on: a repository, the files a commit of it would take, and
 * its commit graph when one is loaded.
 */
public final class RepoState {
	@NotNull
	private final RepositoryInfo repository;
	@Nullable
	private final CommitFilter model;
	@Nullable
	private final CommitNet commitNet;

	public RepoState(@NotNull RepositoryInfo repository, @Nullable CommitFilter model, @Nullable CommitNet commitNet) {
		this.repository = repository;
		this.model = model;
		this.commitNet = commitNet;
	}

	@NotNull
	public RepositoryInfo getRepository() {
		return repository;
	}

	@Nullable
	public CommitFilter getCommitFilter() {
		return model;
	}

	@Nullable
	public CommitNet getCommitNet() {
		return commitNet;
	}
}
