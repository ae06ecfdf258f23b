/*
 * Shows branch content for one repository node. setNode reads the node's snapshot data and, when
 * its extras, properties and tags are all present, passes them to a new BranchesContentBuilder,
 * together with any cached content and the previous builder. The builder's results reach
 * contentConsumer, which displays each one and caches it by its source.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DetailsPresenter extends RequestsLinkPanel {

	@NotNull private final BranchRepoContext repoContext;
	private final ObjectHolder holder = new ObjectHolder();
	@NotNull private final ReviewService reviewService;
	@NotNull private final SnapshotCache snapshotCache;
	@NotNull private final Consumer contentConsumer;

	@Nullable private BranchesContentBuilder contentBuilder;

	public static DetailsPresenter create(@NotNull BranchRepoContext repoContext, @NotNull ViewDependencies dependencies, @Nullable FilterDelegate filterDelegate,
		@NotNull BranchTreeBuilder treeBuilder, @NotNull ReviewService reviewService, @NotNull SnapshotCache snapshotCache, @NotNull LinkOpener opener)
	{
		return new DetailsPresenter(treeBuilder, repoContext, dependencies, filterDelegate, reviewService, snapshotCache, opener);
	}

	private DetailsPresenter(@NotNull BranchTreeBuilder treeBuilder, @NotNull BranchRepoContext repoContext, @NotNull ViewDependencies dependencies, @Nullable FilterDelegate filterDelegate, @NotNull ReviewService reviewService, @NotNull SnapshotCache snapshotCache, @NotNull LinkOpener opener)
	{
		super(treeBuilder, dependencies, filterDelegate, RefColorProvider.empty(), opener);
		this.repoContext = repoContext;
		this.reviewService = reviewService;
		this.snapshotCache = snapshotCache;
		// Each built content is first shown and then cached under its source node, so a later
		// setNode on the same node finds it in snapshotCache.
		contentConsumer = (Consumer<BranchContent>) content ->
		{
			setBranch(content);
			snapshotCache.put(content.getSource(), content);
		};
	}

	@Override
	public boolean isCurrent(@Nullable BranchContent content)
	{
		// Returns true for any content, null included.
		return true;
	}

	public void setNode(@Nullable ScopedRepo node)
	{
		if (node == null)
		{
			setBranch(null);
			contentBuilder = null;
		}
		else
		{
			BranchStatusInfo dbBranch;
			Map properties;
			Set tags;
			{
				SnapshotData dbInfo = SnapshotData.fromNode(node);
				if (dbInfo != null)
				{
					dbBranch = dbInfo.getExtras();
					properties = dbInfo.getProperties();
					tags = dbInfo.getTags();
				}
				else
				{
					dbBranch =null;
					properties = null;
					tags = null;
				}
			}
			// When the node has no snapshot data, or any of the three parts is null, the node's
			// cache entry is set to null, the shown branch is set to null and the builder is
			// dropped.
			if (dbBranch == null || properties == null || tags == null)
			{
				snapshotCache.put(node, null);
				setBranch(null);
				contentBuilder = null;
			}
			else
			{
				BranchContent cached = snapshotCache.get(node);
				contentBuilder = BranchesContentBuilder.create(node, this, reviewService, repoContext.getLockStore(), holder, contentBuilder, cached, contentConsumer, dbBranch, Collections.emptySet(), properties, tags, false);
			}
		}
	}
}
