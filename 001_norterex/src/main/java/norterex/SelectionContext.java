package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Pair of the current repository context and the current action context.
 */
public class SelectionContext
{
	@Nullable
	public final RepoContext state;
	@Nullable
	public final ActionContext detail;
	
	/**
	 * Either field may be null when no selection is present.
	 */
	public SelectionContext(@Nullable RepoContext state, @Nullable ActionContext detail)
	{
		this.state = state;
		this.detail = detail;
	}
}
