/*
 * Renders stash items into a StyledTextSink: the committer date, if present, is formatted and
 * styled as info, and the stash name follows it. The untyped render and compare overrides cast to
 * RefDescriptorItem and delegate to the typed methods.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class StashRenderer extends ItemRenderer {
	final DateFormatFactory context;

	StashRenderer(StashesView view, String settingsPrefix, DateFormatFactory context) {
		super(settingsPrefix);
		this.context = context;
	}

	public int compareStashes(@NotNull RefDescriptorItem lhs, @NotNull RefDescriptorItem rhs, boolean sortByName) {
		throw new BugException();
	}

	protected void renderStash(@NotNull RefDescriptorItem stash, @NotNull StyledTextSink target) {
		Date date = stash.getNode().getCommitterDate();
		if (date != null) {
			String dateFormatted = context.getDefaultFileName().getDateFormat().format(date);
			// The formatted date and its separator go in one info-styled span placed before the
			// name.
			target.setValue(dateFormatted + ": ", com.miratra.norterex.R.INFO);
		}
		target.getLogger(stash.getName());
	}

	@Override
	protected void render(@NotNull Object item, @NotNull StyledTextSink target) {
		renderStash((RefDescriptorItem) item, target);
	}

	@Override
	public int compare(@NotNull Object lhs, @NotNull Object rhs, boolean sortByName) {
		return compareStashes((RefDescriptorItem) lhs, (RefDescriptorItem) rhs, sortByName);
	}
}
