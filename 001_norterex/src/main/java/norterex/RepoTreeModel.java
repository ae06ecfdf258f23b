package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Labels the nodes of the repositories tree: groups and repositories by their names, open
 * repositories in bold, and repositories that are refreshed in the background with the refreshing
 * icon of the tracking registry.
 */
final class RepoTreeModel implements NodeTextRenderer {

	private final Registry registry;

	RepoTreeModel(@NotNull Registry registry) {
		this.registry = registry;
	}

	@Override
	@Nullable
	public PaintableImage getImage(@NotNull RepoNode node, @NotNull NodeStateQuery state) {
		RepositoryListEntry repository = node.getRepository();
		if (repository == null) {
			return null;
		}

		// The registry marks an entry as selected while it is polled or fetched.
		EntryInfo entry = registry.findEntry(repository.getAbsolutePath(), false);
		return entry != null && entry.isSelected() ? new ImagePaintable(Icons.getRefreshing16Frame()) : null;
	}

	@Override
	public void render(@NotNull RepoNode node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink, @NotNull Map itemsByKey) {
		NamedNode item = getItem(node);
		if (item == null) {
			return;
		}

		RepositoryListEntry repository = node.getRepository();
		boolean open = repository != null && repository.isInUse();
		sink.setBold(open);
		sink.getLogger(item.getName());
		sink.setBold(false);
	}

	@Override
	public void renderTooltip(@NotNull RepoNode node, @NotNull ValueSink target) {
		RepositoryListEntry repository = node.getRepository();
		if (repository != null) {
			target.setPath(repository.getName());
			target.setIndex(1);
			target.getLogger(PathAliases.replaceAliases(repository.getAbsolutePath()));
			return;
		}

		ExpandableNode group = node.getExpandable();
		if (group != null) {
			target.getLogger("Group ");
			target.setPath(group.getName());
		}
	}

	@Override
	public void getText(@NotNull RepoNode node, @NotNull StringBuilder builder) {
		NamedNode item = getItem(node);
		if (item != null) {
			builder.append(item.getName());
		}
	}

	/**
	 * The repository of a repository node, the group of a group node, or null for the root.
	 */
	@Nullable
	private static NamedNode getItem(@NotNull RepoNode node) {
		RepositoryListEntry repository = node.getRepository();
		return repository != null ? repository : node.getExpandable();
	}
}
