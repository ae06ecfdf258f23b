package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handles details of a commit.
 */
public interface CommitSink
{
	/**
	 * Writes the details of one commit row into the styled sink.
	 */
	void handleRow(@NotNull CommitNode row, @NotNull StyledTextSink sink);

	boolean accepts(@NotNull String key);
}
