/*
 * Callback that sets possibly null text for a repository log. NOOP accepts and ignores every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextSetter {
	void setText(@NotNull RepositoryLog repositoryLog, @Nullable String text);

	public static final TextSetter NOOP = (repositoryLog, text) -> {
		// Intentionally doing nothing here.
	};
}
