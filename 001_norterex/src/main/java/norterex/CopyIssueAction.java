/*
 * Base for context-menu actions that copy the selected issues to the clipboard. A subclass
 * supplies formatIssue for one issue, and copyIssues joins the results line by line. The action is
 * enabled only while the shared SelectionModel has at least one selected item and the base filter
 * also accepts it.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class CopyIssueAction extends SelectionFilter {
	protected abstract String formatIssue(IssueSummary issue);

	protected CopyIssueAction(String text, SelectionModel model) {
		super(model);
		this.setText(text);
		this.refreshState();
	}

	@Override
	protected boolean accepts(@NotNull SelectionModel model) {
		if (model == null) {
			failNotNull(0);
		}

		return super.accepts(model) && model.getSelectionCount() > 0;
	}

	protected void copyIssues(@NotNull SelectionModel model) {
		if (model == null) {
			failNotNull(1);
		}

		List items = model.getItems();
		// An empty item list leaves the clipboard untouched.
		if (!items.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			Iterator iterator = items.iterator();

			while(iterator.hasNext()) {
				Object next = iterator.next();
				IssueSummary issue = (IssueSummary)next;
				// The separator goes before every item but the first, so two issues formatted as
				// "A" and "B" give "A\nB" with no trailing newline.
				if (builder.length() > 0) {
					builder.append("\n");
				}

				builder.append(this.formatIssue(issue));
			}

			DisplayManager.copyToClipboard(builder.toString());
		}
	}

	@Override
	protected void execute(@NotNull Object model) {
		this.copyIssues((SelectionModel)model);
	}

	@Override
	protected boolean accepts(@NotNull Object model) {
		return this.accepts((SelectionModel)model);
	}

	private static void failNotNull(int index) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(message);
	}
}
