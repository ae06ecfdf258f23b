package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the results of a refresh.
 */
public interface RefreshCallback {
	/**
	 * Gets the result registered for the given context.
	 *
	 * @return Registered result or <code>null</code>.
	 */
	@Nullable
	RefSelector getResult(@NotNull ModelId context);

	/**
	 * Sets the result for the given context.
	 *
	 * @param previousResult Previously computed result.
	 * @param result              The result.
	 */
	void setResult(
			@NotNull ModelId repoContext, @Nullable RefSelector previousResult,
			@NotNull RefSelector result);

	/** Called when refresh completed. */
	void finish();
}
