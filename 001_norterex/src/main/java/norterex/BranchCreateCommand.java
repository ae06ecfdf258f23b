/*
 * Builds and runs git branch with --no-track and an optional -f. The ref's display name is the new
 * branch name and the optional named ref is its start point, which git takes as HEAD when it is
 * absent.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchCreateCommand extends RepoCommand {
	public BranchCreateCommand(@NotNull Path path, @NotNull GitCommandRunner runner) {
		super(path, runner);
	}

	public void create(@NotNull CommitRef3 commitRef, @Nullable NamedRef2 namedRef2, boolean isForce, @NotNull OutputListener listener) throws GitException {
		CommandLine literal = new CommandLine("branch");
		if (isForce) {
			literal.add("-f");
		}

		literal.add("--no-track");
		literal.add(commitRef.getDisplayName());
		if (namedRef2 != null) {
			literal.add(namedRef2.getName());
		}

		run(literal, listener);
	}
}
