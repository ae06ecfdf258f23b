/*
 * Writes one styled line for a review event: an optional vote marker, the author's name or email,
 * the first sentence of getRefName's value, and the author's time formatted with the factory's
 * date format.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.R;

class VoteTextProvider implements TextSource {

	final DateFormatFactory context;

	final ReviewEventRenderer review;

	VoteTextProvider(ReviewEventRenderer review, DateFormatFactory context) {
		this.review = review;
		this.context = context;
	}

	@Override
	public void getText(@NotNull StyledTextSink output) {
		// Collapsed events are written without bold or italic.
		if (review.collapsed) {
			output.setBold(false);
			output.setItalic(false);
		}

		// A changed head, like review.collapsed, dims the whole line to the info colour.
		boolean headChanged = review.review.isHeadChanged();
		if (headChanged || review.collapsed) {
			output.setForeground(R.INFO);
		}

		ReviewKind kind = review.review.getKind();
		if (kind == ReviewKind.APPROVED) {
			appendVote("+1 ", headChanged, R.APPROVED, output);
		}
		else if (kind == ReviewKind.REJECTED) {
			appendVote("-1 ", headChanged, R.REJECTED, output);
		}
		else if (kind == ReviewKind.NEUTRAL) {
			// A neutral vote is always written as plain "~0 " text, with no colour of its own.
			output.getLogger("~0 ");
		}

		PersonIdent2 author = review.review.getAuthor();
		output.getLogger(PersonIdent2.nameOrEmail(author));
		output.setValue(": ", R.INFO);
		output.getLogger(CommentUtils.firstSentence(review.review.getRefName()));
		output.setValue(" (on " + context.getDefaultFileName().getDateFormat().format(author.getWhen()) + ")", R.INFO);
	}

	/**
	 * With a changed head the vote is written plain, so it keeps the info colour already set.
	 * Otherwise it gets its own colour, e.g. "+1 " in the approved colour.
	 */
	private void appendVote(String vote, boolean headChanged, ColorValue color, @NotNull ValueSink sink) {
		if (headChanged) {
			sink.getLogger(vote);
		}
		else {
			sink.setValue(vote, color);
		}
	}
}
