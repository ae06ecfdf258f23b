/*
 * Runs git bisect start, good or bad, and reset through the inherited runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectCommand extends PathCommand {
	public BisectCommand(@NotNull RepoPaths repository, @NotNull GitCommandRunner runner) {
		super(repository, runner);
	}

	public void start(@NotNull OutputListener listener) throws GitException {
		run(CommandLine.create("bisect", new String[]{"start"}), listener);
	}

	/**
	 * Marks the given commit, or HEAD when it is null, as good or bad. The handler forwards all
	 * output and captures the id from a commit line; that id is returned, or null when no such
	 * line appears.
	 */
	@Nullable
	public Sha1Digest mark(boolean isGood, @Nullable Sha1Digest commitId, @NotNull OutputListener listener) throws GitException {
		String command = isGood ? "good" : "bad";
		CommandLine literal = new CommandLine("bisect");
		literal.add(command);
		if (commitId != null) {
			literal.add(commitId.toHexString());
		}
		ObjectHolder result = new ObjectHolder();
		run(literal, new BisectOutputHandler(this, listener, result));
		return (Sha1Digest) result.getValue();
	}

	public void reset(@NotNull OutputListener listener) throws GitException {
		run(CommandLine.create("bisect", new String[]{"reset"}), listener);
	}
}
