/*
 * Builds the text for a stash item. The result is "stash from <date>: <name>" when the node has a
 * committer date, and "stash <name>" otherwise. The date is formatted with the shared date format
 * factory.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class StashLabelProvider extends ItemTextProvider<RefDescriptorItem> {
	final DateFormatFactory context;

	StashLabelProvider(StashesView view, String title, ControlState registry, DateFormatFactory context) {
		super(title, registry);
		this.context = context;
	}

	@Override
	@NotNull
	protected String getText(@NotNull RefDescriptorItem stash) {
		StringBuilder sb = new StringBuilder();
		sb.append("stash ");
		Date date = stash.getNode().getCommitterDate();
		if (date != null) {
			sb.append("from ");
			sb.append(context.getDefaultFileName().getDateFormat().format(date));
			sb.append(": ");
		}
		sb.append(stash.getName());
		return sb.toString();
	}
}
