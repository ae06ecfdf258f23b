/*
 * Base for ChangeSpan and LineChange that keeps the optional DocumentHandle each is built with.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class DiffRange {
	@Nullable
	private final DocumentHandle source;

	public DiffRange(@Nullable DocumentHandle source) {
		this.source = source;
	}
}
