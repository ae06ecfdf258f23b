/*
 * Renames a branch by running git branch -m old new in the repository.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class BranchRenameCommand extends RepoCommand {

	public BranchRenameCommand(@NotNull Path repoPath, @NotNull GitCommandRunner env) {
		super(repoPath, env);
	}

	public void rename(String oldName, String newName, @NotNull OutputListener listener) throws GitException {
		CommandLine cl = new CommandLine("branch");
		cl.add("-m");
		cl.add(oldName);
		cl.add(newName);

		// Output reaches the listener through a GitMessageHandler that RepoCommand.run builds.
		run(cl, listener);
	}
}
