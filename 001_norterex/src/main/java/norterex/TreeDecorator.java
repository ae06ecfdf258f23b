package norterex;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Labels the nodes of a working tree window's repositories tree: groups, repositories and directory
 * rows by their names, open repositories in bold and in the color the colorizer gives them, and
 * the tooltip of a repository with its tracking state, as far as the tracking provider knows it for
 * the node's value.
 */
final class TreeDecorator implements NodeTextRenderer {
	private final Function trackingProvider;
	private final MutableRegistry stateStore;
	private final BiConsumer colorizer;

	TreeDecorator(@NotNull Function trackingProvider, @NotNull MutableRegistry stateStore, @NotNull BiConsumer colorizer) {
		this.trackingProvider = trackingProvider;
		this.stateStore = stateStore;
		this.colorizer = colorizer;
	}

	@Override
	@Nullable
	public PaintableImage getImage(@NotNull RepoNode node, @NotNull NodeStateQuery state) {
		// The tree shows no icons of its own.
		return null;
	}

	@Override
	public void render(@NotNull RepoNode node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink, @NotNull Map itemsByKey) {
		RepositoryListEntry repository = node.getRepository();
		if (repository != null) {
			this.colorizer.accept(node, sink);
		}
		boolean open = repository != null && repository.isInUse();
		sink.setBold(open);
		sink.getLogger(node.getName());
		sink.setBold(false);
	}

	@Override
	public void renderTooltip(@NotNull RepoNode node, @NotNull ValueSink target) {
		RepositoryListEntry repository = node.getRepository();
		if (repository == null) {
			ExpandableNode group = node.getExpandable();
			if (group != null) {
				target.getLogger("Group ");
				target.setPath(group.getName());
			}
			return;
		}

		target.setPath(repository.getName());
		target.setIndex(1);
		target.getLogger(PathAliases.replaceAliases(repository.getAbsolutePath()));

		BranchTracking tracking = node.getValue() != null ? (BranchTracking) this.trackingProvider.apply(node.getValue()) : null;
		if (tracking != null) {
			target.setIndex(1);
			Tooltip.writeLabel("Tracking State", target);
			target.getLogger(tracking.getAhead() + " ahead, " + tracking.getBehind() + " behind");
		}
	}

	@Override
	public void getText(@NotNull RepoNode node, @NotNull StringBuilder builder) {
		builder.append(node.getName());
	}
}
