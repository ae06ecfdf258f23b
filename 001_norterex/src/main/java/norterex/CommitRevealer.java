/*
 * Single-method callback that takes a non-null revelation to reveal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitRevealer {
	void reveal(@NotNull Revelation revelation);
}
