/*
 * Orders review entries by author name alone through Comparators.compareNullable, so entries by
 * the same author compare equal; PullRequestIndex applies it reversed.
 */
package norterex;

import java.util.Comparator;

class ReviewEntryComparator implements Comparator<ReviewNoteEntry> {
	public static final Comparator<ReviewNoteEntry> INSTANCE = new ReviewEntryComparator();

	private ReviewEntryComparator() {
	}

	public int compareByAuthor(ReviewNoteEntry e1, ReviewNoteEntry e2) {
		return Comparators.compareNullable(e1.getAuthor().getName(), e2.getAuthor().getName());
	}

	@Override
	public int compare(ReviewNoteEntry e1, ReviewNoteEntry e2) {
		return compareByAuthor(e1, e2);
	}
}
