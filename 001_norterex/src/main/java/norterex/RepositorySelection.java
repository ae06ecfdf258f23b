package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repository nodes selected in the directories or message view of a window.
 */
public final class RepositorySelection
{
	/**
	 * Shared instance, with no nodes, for windows that have nothing selected.
	 */
	public static final RepositorySelection EMPTY = new RepositorySelection(Collections.emptySet());

	@NotNull
	private final Set nodes;

	public RepositorySelection(@NotNull final Set nodes)
	{
		// A read-only view; changes the caller makes to the passed set still show through.
		this.nodes = Collections.unmodifiableSet(nodes);
	}

	public int getCount()
	{
		return nodes.size();
	}

	/**
	 * The model entries of the selected directory rows, in no particular order; rows without one,
	 * such as groups, are left out.
	 */
	@NotNull
	public List getEntries()
	{
		List entries = new ArrayList();
		for (RepoNode node : (Set<RepoNode>) nodes)
		{
			// Rows whose entry is null, such as groups, are skipped.
			if (node.getEntry() != null)
				entries.add(node.getEntry());
		}
		return entries;
	}
}
