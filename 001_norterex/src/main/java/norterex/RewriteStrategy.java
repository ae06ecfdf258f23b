/*
 * Chooses how commit parents get rewritten for a set of keys.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface RewriteStrategy
{
	final RewriteStrategy ASIS = new RewriteContext();

	@NotNull
	ParentRewriter project(@NotNull Set keys);

	@NotNull
	Object getKey();

	static RewriteStrategy ofKeys(@NotNull Set keys)
	{
		// Set.copyOf gives an unmodifiable copy and throws on null elements.
		Set copy = Set.copyOf(keys);
		return new OnlyFirstStrategy(copy);
	}
}
