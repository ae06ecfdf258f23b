package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Background work for the repository of a freshly built file Log: brings the index stat
 * information up to date (git update-index --refresh), so the working-tree comparisons started
 * from the Log need not refresh it first.
 */
final class RepositoryActions implements Runnable {
	private static final Logger2 LOG = Log.getLogger("norterex.logFileFrame");

	@NotNull
	private final RepoPaths root;
	@NotNull
	private final RepositoryClientFactory environmentFactory;

	RepositoryActions(@NotNull RepoPaths root, @NotNull RepositoryClientFactory environmentFactory) {
		this.root = root;
		this.environmentFactory = environmentFactory;
	}

	@Override
	public void run() {
		try (RepositoryClient client = this.environmentFactory.createClientEnvironment(this.root)) {
			// Submodules are left out; their own windows refresh them.
			client.createIndexCommand().updateIndex(true, false);
		}
		catch (GitException e) {
			// A failed refresh only costs speed later, so it is logged and not shown.
			LOG.warn("Refreshing the index of " + this.root + " failed: " + e.getMessage(), e);
		}
	}
}
