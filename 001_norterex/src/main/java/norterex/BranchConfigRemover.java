/*
 * Deletes the config section for one branch from the repository's writable config, calling reload
 * before the unset and load after it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BranchConfigRemover extends RepositoryHolder {

	public BranchConfigRemover(@NotNull Repository6 repository) {
		super(repository);
	}

	public void delete(CommitRef3 ref) throws SourceException, GitStateException {
		WritableConfig config = getRepository().getConfig();
		config.reload();
		// The section is found by the ref's display name, not its full name.
		config.unset("branch", ref.getDisplayName());
		config.load();
	}
	
}
