/*
 * Singleton comparator that orders pull requests by author timestamp, using
 * Comparators.compareNullable for null times. The raw compare casts both arguments to
 * ReviewPullRequest.
 */
package norterex;

import java.util.Comparator;

public class PullRequestComparator implements Comparator {
	public static final PullRequestComparator INSTANCE = new PullRequestComparator();

	private PullRequestComparator() {
	}

	public int compareTimestamps(ReviewPullRequest first, ReviewPullRequest second) {
		return Comparators.compareNullable(first.getAuthor().getWhen(), second.getAuthor().getWhen());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return this.compareTimestamps((ReviewPullRequest)o1, (ReviewPullRequest)o2);
	}
}
