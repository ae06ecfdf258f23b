/*
 * Force-deletes a branch with git branch -D, adding -r when the ref has a remote so that git
 * treats the name as a remote-tracking branch.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class BranchDeleteCommand extends RepoCommand {
	public BranchDeleteCommand(@NotNull Path path, @NotNull GitCommandRunner runner) {
		super(path, runner);
	}

	public void delete(@NotNull CommitRef3 ref, @NotNull OutputListener listener) throws GitException {
		CommandLine literal = new CommandLine("branch");
		literal.add("-D");
		if (ref.hasRemote()) {
			literal.add("-r");
		}
		literal.add(ref.getDisplayName());
		run(literal, listener);
	}
}
