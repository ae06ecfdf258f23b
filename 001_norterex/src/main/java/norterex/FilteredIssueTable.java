/*
 * Filters the issue table and keeps its selection across refreshes. filterItems keeps each issue
 * whose number, as decimal text, or whose URL matches the search pattern. applyState records the
 * titles of the selected rows before the base refresh. Afterwards it selects again those rows,
 * still selected, whose titles are in that set.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilteredIssueTable extends FilteredListField {
	FilteredIssueTable(GitHubCommitMessageSelect dialog, SearchField searchField, ControlState table, PopupMenuExtender menuExtender) {
		super(searchField, table, menuExtender);
	}

	@Override
	protected List filterItems(List items, String filter, boolean option) {
		// The pattern is built once per call and tested against two strings per issue, and a match
		// on either keeps the issue. The option flag is not consulted here.
		Predicate predicate = SearchPatterns.DEFAULT.createPattern(filter);
		List result = new ArrayList(items.size());
		Iterator iterator = items.iterator();

		while(iterator.hasNext()) {
			Object next = iterator.next();
			IssueSummary issue = (IssueSummary)next;
			if (predicate.test(String.valueOf(issue.getNumber())) || predicate.test(issue.getUrl())) {
				result.add(issue);
			}
		}

		return result;
	}

	@Override
	protected void applyState(@Nullable String filter, boolean firstFlag, boolean secondFlag, @NotNull ControlState table) {
		if (table == null) {
			failNotNull(0);
		}

		// Titles are the key, not the issue objects, so matching after the refresh compares
		// strings and does not depend on IssueSummary equality.
		Set titles = new HashSet();
		Iterator iterator = table.getSelectedRows().iterator();

		while(iterator.hasNext()) {
			IssueSummary issue = (IssueSummary)iterator.next();
			titles.add(issue.getTitle());
		}

		super.applyState(filter, firstFlag, secondFlag, table);
		// reselect the items whose titles were selected before the refresh
		if (titles.size() > 0) {
			Set retained = new HashSet();
			Iterator refreshedIterator = table.getSelectedRows().iterator();

			while(refreshedIterator.hasNext()) {
				IssueSummary issue = (IssueSummary)refreshedIterator.next();
				if (titles.contains(issue.getTitle())) {
					retained.add(issue);
				}
			}

			table.selectItems(retained);
		}

	}

	private static void failNotNull(int index) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", "3");
		throw new IllegalArgumentException(message);
	}
}
