/*
 * Strategy that hands each commit's parents back unchanged; each instance is its own key and
 * prints as "as-is".
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RewriteContext
implements RewriteStrategy
{
	@NotNull
	@Override
	public Object getKey()
	{
		return this;
	}

	@NotNull
	@Override
	public ParentRewriter project(@NotNull Set keys)
	{
		// keeps the parents unchanged
		AncestorProcessor passthrough = (commit, parents) -> parents;
		return new SimpleRewriter(this, passthrough);
	}

	@Override
	public String toString()
	{
		return "as-is";
	}
}
