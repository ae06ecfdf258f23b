/*
 * Immutable pair of an optional string value and a boolean enabled flag, both exposed as public
 * fields.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class ValueFlag {
	public final String value;
	public final boolean enabled;

	public ValueFlag(@Nullable String prefix, boolean canonical) {
		this.value = prefix;
		this.enabled = canonical;
	}

}
