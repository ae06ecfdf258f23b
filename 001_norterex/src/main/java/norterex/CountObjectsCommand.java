/*
 * Runs git count-objects -v and turns the output that the parser gathered into an ObjectStats,
 * which is read only after the run has finished.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CountObjectsCommand
	extends PathCommand
{
	public CountObjectsCommand(@NotNull RepoPaths repository, @NotNull GitCommandRunner commandRunner) {
		super(repository, commandRunner);
	}

	public ObjectStats countObjects(@NotNull OutputListener listener) throws GitException {
		CountObjectsParser parser = new CountObjectsParser(listener);
		run(CommandLine.create("count-objects", new String[]{"-v"}), parser);
		return parser.toStats();
	}
}
