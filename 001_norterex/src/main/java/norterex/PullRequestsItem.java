package norterex;

import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree item that groups pull requests; the count shown comes from setCount, while the assigned
 * count is recomputed from the registry on every render.
 */
public final class PullRequestsItem implements LogRefFilter {
	private int count;

	@Override
	public String getId() {
		return "Pull Requests";
	}

	@Override
	public int getOrder() {
		// Sorts directly after the plugin items of the branch tree.
		return BranchTreeBuilder.pluginsOrder + 1;
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.AS_IS;
	}

	@Override
	@Nullable
	public PaintableImage getRowAttributes(@NotNull RowStyle style) {
		return null;
	}

	@Override
	public void renderLabel(@NotNull RendererRegistry registry, @NotNull StyledTextSink cellSink, @NotNull DateFormatFactory displayContext) {
		// A positive assigned count adds a warning marker in front of the label.
		int assignedCount = countAssigned(registry);
		if (assignedCount > 0) {
			cellSink.append("(!) ", new ColorValue(Colors.DARK_ORANGE));
		}

		cellSink.setBold(true);
		cellSink.append("Pull Requests");
		cellSink.setBold(false);
		// Example: 5 pull requests, 2 assigned to me, renders "Pull Requests (2/5)"; with none,
		// only the title.
		if (this.count > 0) {
			cellSink.append(" (");
			if (assignedCount > 0) {
				cellSink.append(String.valueOf(assignedCount), com.miratra.norterex.R.WARNING);
				cellSink.append("/");
			}

			cellSink.append(String.valueOf(this.count));
			cellSink.append(")");
		}

	}

	@Override
	public void renderTooltip(@NotNull RendererRegistry registry, @NotNull StyledTextSink cellWriter, @NotNull DateFormatFactory displayContext, @NotNull BiConsumer writeMessage) {
		// A negative count skips both branches and leaves the tooltip empty apart from the
		// trailing period logic.
		if (this.count == 0) {
			cellWriter.getLogger("No Review pull requests.");
		} else {
			if (this.count > 0) {
				cellWriter.getLogger(String.valueOf(this.count));
				cellWriter.getLogger(" pull requests");
			}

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
	public String getSelectionKey() {
		return "Pull Requests";
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Counts only PullRequestReviewItem renderers whose pull request is assigned to me; other
	 * renderer types are ignored.
	 */
	private static int countAssigned(RendererRegistry registry) {
		int result = 0;
		for (ColumnRendererFactory factory : (List<ColumnRendererFactory>) registry.getRenderers()) {
			if (factory instanceof PullRequestReviewItem item && item.getPullRequest().isAssignedToMe()) {
				result++;
			}
		}

		return result;
	}
}
