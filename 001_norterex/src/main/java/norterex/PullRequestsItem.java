/*
 * Tree header node for pull requests that shows a total count, set through setType, and how many
 * listed review items are assigned to the current user. The assigned count is worked out again on
 * each render by scanning the registry's renderers. The sort order stays as is, and no icon
 * renderer is supplied.
 */
package norterex;

import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestsItem implements NodeRef {
	private int count;

	@Override
	public String getName() {
		return "Pull Requests";
	}

	@Override
	public int getType() {
		return BranchTreeBuilder.pluginsOrder + 1;
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.AS_IS;
	}

	@Override
	@Nullable
	public PaintableImage createRenderer(@NotNull CompositeGraphLayer style) {
		return null;
	}

	@Override
	public void render(@NotNull RendererRegistry registry, @NotNull StyledTextSink cellSink, @NotNull DateFormatFactory displayContext) {
		// For example, a count of 5 with 2 assigned renders "(!) Pull Requests (2/5)", while none
		// assigned renders "Pull Requests (5)".
		int assignedCount = countAssigned(registry);
		if (assignedCount > 0) {
			cellSink.setValue("(!) ", new ColorValue(Colors.DARK_ORANGE));
		}

		cellSink.setBold(true);
		cellSink.getLogger("Pull Requests");
		cellSink.setBold(false);
		if (this.count > 0) {
			cellSink.getLogger(" (");
			if (assignedCount > 0) {
				cellSink.setValue(String.valueOf(assignedCount), com.miratra.norterex.R.WARNING);
				cellSink.getLogger("/");
			}

			cellSink.getLogger(String.valueOf(this.count));
			cellSink.getLogger(")");
		}

	}

	@Override
	public void renderWith(@NotNull RendererRegistry registry, @NotNull ValueSink cellWriter, @NotNull DateFormatFactory displayContext, @NotNull BiConsumer writeMessage) {
		if (this.count == 0) {
			cellWriter.getLogger("No Review pull requests.");
		} else {
			// The count is nonzero here, so this check skips only negative counts.
			if (this.count > 0) {
				cellWriter.getLogger(String.valueOf(this.count));
				cellWriter.getLogger(" pull requests");
			}

			// For example, 4 pull requests with 1 assigned gives "4 pull requests of which 1 are
			// assigned to you."
			int assignedCount = countAssigned(registry);
			if (assignedCount > 0) {
				cellWriter.getLogger(" of which ");
				cellWriter.setValue(String.valueOf(assignedCount), new ColorValue(Colors.DARK_ORANGE));
				cellWriter.getLogger(" are assigned to you.");
			} else {
				cellWriter.getLogger(".");
			}
		}

	}

	@Override
	@Nullable
	public String getLabel() {
		return "Pull Requests";
	}

	@Override
	public void setType(int count) {
		this.count = count;
	}

	private static int countAssigned(RendererRegistry registry) {
		int result = 0;
		for (ColumnRendererFactory factory : (List<ColumnRendererFactory>) registry.getRenderers()) {
			// Counts only renderers that are review items whose pull request is assigned to the
			// current user.
			if (factory instanceof PullRequestReviewItem item && item.getPullRequest().isAssignedToMe()) {
				result++;
			}
		}

		return result;
	}
}
