package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the full info of commits, through a {@link TopoCommitCache} when one is given, else
 * directly from the repository. Ids naming an annotated tag give the commit the tag points to.
 */
public class CommitInfoLoader {
	@Nullable
	private final TopoCommitCache cache;
	@NotNull
	private final GitRepository repository;

	/**
	 * Loads the info of every ref tip and every required id. Ids that are no commit (for example a
	 * tag of a tree) or whose object is missing are left out.
	 */
	@NotNull
	public static Map load(@NotNull Repository4 refs, @NotNull Set required, @NotNull CommitInfoLoader loader) throws GitException {
		Set<Sha1Digest> ids = new HashSet<>(refs.getIds());
		ids.addAll((Set<Sha1Digest>) required);
		Map<Sha1Digest, Commit2> infos = new HashMap<>();
		for (Sha1Digest id : ids) {
			try {
				Commit2 info = loader.loadCommit(id);
				if (info != null) {
					infos.put(id, info);
				}
			} catch (UnexpectedTypeException | MissingObjectException2 e) {
				// not a commit, or not available
			}
		}
		return infos;
	}

	public CommitInfoLoader(@NotNull TopoCommitCache cache, @NotNull GitRepository repository) {
		this.cache = cache;
		this.repository = repository;
	}

	public CommitInfoLoader(@NotNull GitRepository repository) {
		this.cache = null;
		this.repository = repository;
	}

	/**
	 * Null only when the cache remembers an earlier lookup of the id that gave nothing.
	 */
	@Nullable
	public Commit2 loadCommit(@NotNull Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
		if (cache == null) {
			return repository.readFullCommit(id);
		}
		return cache.getInfo(id, repository::readFullCommit, false);
	}
}
