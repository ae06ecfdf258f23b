/*
 * Column label that shows an issue's number as decimal text, so issue 42 shows "42". toText casts
 * each row item to IssueSummary, and a null issue raises IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NumberColumnLabel extends DelegatingComparator {
	NumberColumnLabel(GitHubCommitMessageSelect dialog, String name) {
		super(name);
	}

	public String getNumberText(@NotNull IssueSummary issue) {
		if (issue == null) {
			failNotNull(0);
		}

		return String.valueOf(issue.getNumber());
	}

	@Override
	public String toText(@NotNull Object item) {
		return this.getNumberText((IssueSummary)item);
	}

	private static void failNotNull(int index) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(message);
	}
}
