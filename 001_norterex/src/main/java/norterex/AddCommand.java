/*
 * Builds git add command lines and hands them to the inherited runners: addFiles stages a pathspec
 * list, adding --force when asked; addTracked uses --update to stage only tracked changes, or "."
 * to stage everything from the current directory.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AddCommand extends PathspecCommand {
	public AddCommand(@NotNull RepoPaths repository, @NotNull GitCommandRunner runner, @NotNull TempPathProvider refs) {
		super(repository, runner, refs);
	}

	public void addFiles(List list, boolean force, @NotNull OutputListener listener, ProgressSink progress) throws GitException {
		CommandLine literal = new CommandLine("add");
		if (force) {
			literal.add("--force");
		}
		runWithPathspec(literal, list, listener, progress);
	}

	public void addTracked(@NotNull OutputListener listener, boolean update) throws GitException {
		CommandLine literal = new CommandLine("add");
		if (update) {
			literal.add("--update");
		} else {
			literal.add(".");
		}
		run(literal, listener);
	}
}
