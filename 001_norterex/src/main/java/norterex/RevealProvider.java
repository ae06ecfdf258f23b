package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevealProvider {
	@NotNull
	RefNameSet getNode();

	/**
	 * Returning true means the revelation is handled at once and no preparation job is run.
	 */
	boolean canReveal(@NotNull Revelation revelation);

	/**
	 * Prepares the reveal of the given revelation.
	 *
	 * @param monitor          Monitor showing progress messages.
	 * @return a task or <code>null</code>.
	 * @throws norterex.GitException
	 */
	@Nullable
	Runnable prepareReveal(@NotNull Revelation revelation,
			@NotNull ProgressSink monitor, @NotNull Flag cancelled) throws GitException;
}
