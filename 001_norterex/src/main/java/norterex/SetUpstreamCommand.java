/*
 * Sets a branch's upstream with git branch, choosing the option syntax by the Git version found.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class SetUpstreamCommand extends RepoCommand {

	/**
	 * Creates instance of this class.
	 */
	public SetUpstreamCommand(@NotNull Path repoPath, @NotNull GitCommandRunner env) {
		super(repoPath, env);
	}

	public void setUpstream(CommitRef3 ref, CommitRef3 upstream, @NotNull OutputListener listener) throws GitException {
		CommandLine cl = new CommandLine("branch");

		// From Git 1.8, it runs --set-upstream-to=<upstream full name> followed by the branch.
		// Earlier versions get --set-upstream <branch> <upstream>, both given by display name.
		if (GitExecutable.isVersionAtLeast(getKey(), "1.8")) {
			cl.add("--set-upstream-to=" + upstream.getFullName());
			cl.add(ref.getDisplayName());
		}
		else {
			cl.add("--set-upstream");
			cl.add(ref.getDisplayName());
			cl.add(upstream.getDisplayName());
		}

		run(cl, listener);
	}
}
