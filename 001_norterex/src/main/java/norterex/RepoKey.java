package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies one opened repository tab: the path it shows and the repository it belongs to. A
 * tab opened at a path that is no repository entry of its own only carries the repository it was
 * opened from, as its source repository. Keys compare by identity, one per opened tab.
 */
public final class RepoKey {
	@NotNull
	private final Path path;
	@Nullable
	private final Repository2 repository;
	@Nullable
	private final Repository2 sourceRepository;

	@NotNull
	public static RepoKey create(@NotNull Path path, @NotNull Repository2 repository) {
		return new RepoKey(path, repository, null);
	}

	@NotNull
	public static RepoKey createAt(@NotNull Path path, @NotNull Repository2 sourceRepository) {
		return new RepoKey(path, null, sourceRepository);
	}

	private RepoKey(@NotNull Path path, @Nullable Repository2 repository, @Nullable Repository2 sourceRepository) {
		this.path = path;
		this.repository = repository;
		this.sourceRepository = sourceRepository;
	}

	@NotNull
	public Path getPath() {
		return path;
	}

	@Nullable
	public Repository2 getRepository() {
		return repository;
	}

	@Nullable
	public Repository2 getSourceRepository() {
		return sourceRepository;
	}

	/**
	 * Whether the given location is the one this tab shows.
	 */
	public boolean accepts(@Nullable Path location) {
		return path.equals(location);
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
