package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Offered when tags beyond the tag limit were left out: shows all refs after all. Runs on the
 * SWT thread.
 */
final class HiddenTagsAction implements Runnable {
	private final BranchesContentBuilder builder;

	HiddenTagsAction(@NotNull BranchesContentBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void run() {
		// The flag must be set before rebuild so that the rebuild includes the tags beyond the
		// limit.
		builder.showAllRefs = true;
		builder.rebuild();
	}
}
