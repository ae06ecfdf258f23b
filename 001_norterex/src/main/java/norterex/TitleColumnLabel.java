/*
 * Column label whose text for each row is the issue's getUrl value. toText casts the row item to
 * IssueSummary, and a null issue raises IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TitleColumnLabel extends DelegatingComparator {
	TitleColumnLabel(GitHubCommitMessageSelect dialog, String name) {
		super(name);
	}

	public String getTitleText(@NotNull IssueSummary issue) {
		if (issue == null) {
			failNotNull(0);
		}

		return issue.getUrl();
	}

	@Override
	public String toText(@NotNull Object item) {
		return this.getTitleText((IssueSummary)item);
	}

	private static void failNotNull(int index) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(message);
	}
}
