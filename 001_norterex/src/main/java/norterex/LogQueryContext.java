/*
 * Carries the parameters of a log query, storing each one as passed, without copying. The
 * selected, hidden and labels collections are returned as read-only views: callers cannot change
 * them through these getters, but changes made through the original collections still show
 * through.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogQueryContext
{
	private final RepoPaths repository;

	private final CommitRef3 head;

	private final Set selected;

	private final RemoteConfig query;

	private final GitFlowConfig ref;

	private final Map labels;

	private final Set hidden;

	private final boolean includeAll;

	private final BranchStatusInfo options;

	/**
	 * head and ref may be null; all other arguments are required by annotation.
	 */
	public LogQueryContext(
		@NotNull RepoPaths repository,
		@Nullable CommitRef3 head,
		@NotNull Set selected,
		@NotNull RemoteConfig query,
		@Nullable GitFlowConfig ref,
		@NotNull Map labels,
		@NotNull Set hidden,
		boolean includeAll,
		@NotNull BranchStatusInfo options)
	{
		super();

		this.repository = repository;
		this.head = head;
		this.selected = selected;
		this.query = query;
		this.ref = ref;
		this.labels = labels;
		this.hidden = hidden;
		this.includeAll = includeAll;
		this.options = options;
	}

	@NotNull
	public Set getSelected()
	{
		// Each call wraps the stored set in a new unmodifiable view.
		Set result = Collections.unmodifiableSet( selected );
		return result;
	}

	@NotNull
	public Map getLabels()
	{
		Map result = Collections.unmodifiableMap( labels );
		return result;
	}

	@NotNull
	public Set getHidden()
	{
		Set result = Collections.unmodifiableSet( hidden );
		return result;
	}

	public boolean isIncludeAll()
	{
		return includeAll;
	}

	@NotNull
	public BranchStatusInfo getBranchStatusInfo()
	{
		BranchStatusInfo result = this.options;
		return result;
	}
}
