/*
 * Reads a tree object's entries one at a time. fetch loads the tree into a TreeParser and steps to
 * the first entry. The getters report the current entry's name, id and mode, cancel advances the
 * parser, and isDone reports the end. A tree missing locally is requested through the repository's
 * object filter and read once more. Failures surface as GitException.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements fetching trees.
 */
class TreeFetchOperation implements TreeEntryReader {
	@NotNull private final GitRepository repository;
	@NotNull private final VoidAction listener;
	private final TreeParser pack;
	private final ObjectReader objectStore;

	public TreeFetchOperation(@NotNull ObjectReader objectStore, @NotNull GitRepository repository, @NotNull VoidAction listener) {
		pack = new TreeParser();
		this.objectStore = objectStore;
		this.repository = repository;
		this.listener = listener;
	}

	@Override public void fetch(@NotNull Sha1Digest id) throws GitException {
		// The listener runs before every load attempt, even if the load then fails.
		listener.run();

		try {
			try {
				pack.reset((RawObjectLoader)objectStore.read(id, ObjectType.tree));
			} catch (MissingObjectException2 e) {
				try {
					boolean success = repository.getObjectFilter().matchesWithFlag(Collections.singleton(id), true, repository);
					// A false result means the tree could not be obtained, so the missing-object
					// error is raised, wrapped.
					if (!success) {
						throw new GitException(e);
					}
					pack.reset((RawObjectLoader)objectStore.read(id, ObjectType.tree));
				} catch (GitException e1) {
					// Wrapping in IOException sends this failure to the outer handler, which turns
					// it into a GitException.
					throw new IOException(e1);
				}
			}
		} catch (IOException e) {
			throw new GitException(e);
		}

		pack.next();
	}

	@Override public boolean isDone() {
		return pack.isEof();
	}

	@Override public void cancel() {
		pack.next();
	}

	@Override public String getStatusMessage() {
		return pack.getName();
	}

	@Override @Nullable public Sha1Digest getTarget() {
		return pack.getObjectId();
	}

	@Override @NotNull
	public GitFileMode getStatus() {
		return pack.getFileMode();
	}
}
