/*
 * Holds a value for one GraphEdge and an optional overriding label: resolveValue follows the
 * overrider chain and returns the last label's own value, while getOwnValue ignores overrides.
 * setOverrider also adds this label to the overrider's set of overriders, which is created on
 * first use.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdgeLabel {
	private final GraphEdge edge;
	private Set overriders;
	private EdgeLabel overrider;
	private Object value;

	public EdgeLabel(@NotNull final GraphEdge edge) {
		this.edge = edge;
	}

	public String toString() {
		return ((value != null) ? value.toString() : "?") + "[" + edge.getFrom() + "-" + edge.getTo() + "]" +
			((overrider != null) ? (" overridden by " + overrider) : "");
	}

	public Object resolveValue() {
		// Example: with A overridden by B and B overridden by C, A resolves to C's own value.
		return (overrider != null) ? overrider.resolveValue() : value;
	}

	public void setValue(@Nullable final Object value) {
		this.value = value;
	}

	@Nullable
	public Object getOwnValue() {
		return value;
	}

	public boolean isOverridden() {
		return overrider != null;
	}

	void setOverrider(@Nullable final EdgeLabel overrider) {
		Assertions.assertTrue(overrider != this);

		this.overrider = overrider;
		if (overrider == null) {
			return;
		}
		if (overrider.overriders == null) {
			overrider.overriders = new HashSet();
		}
		overrider.overriders.add(this);
	}
}
