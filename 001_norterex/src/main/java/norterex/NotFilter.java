/*
 * Inverts the wrapped filter: a node matches exactly when the inner filter rejects it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NotFilter implements NodeFilter {

	private final NodeFilter inner;

	@Override
	public boolean matches(TrackingGraphNode node) {
		return !inner.matches(node);
	}

	public NotFilter(@NotNull NodeFilter inner) {
		this.inner = inner;
	}

}
