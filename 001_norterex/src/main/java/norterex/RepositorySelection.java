package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repository nodes selected in the directories or message view of a window.
 */
public final class RepositorySelection
{
	public static final RepositorySelection EMPTY = new RepositorySelection(Collections.emptySet());

	@NotNull
	private final Set nodes;

	public RepositorySelection(@NotNull final Set nodes)
	{
		this.nodes = Collections.unmodifiableSet(nodes);
	}

	public int getCount()
	{
		return nodes.size();
	}
}
