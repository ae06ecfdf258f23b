/*
 * Renders one review note entry. writeHeader emits the author, a vote word, "on", the date and a
 * colon, and renderWith writes that header before it hands the entry's ref name and the current
 * ReviewLinkCreator to the caller's callback. render delegates to RollbackOptionsApplier with a
 * VoteTextProvider and a CommentAdapter built over the same entry. setRenderer can swap the link
 * creator later.
 */
package norterex;

import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewEventRenderer implements ColumnRendererFactory {
	final ReviewNoteEntry review;
	final boolean collapsed;
	private ReviewLinkCreator renderer;

	public static void writeHeader(ReviewNoteEntry pReview,
								   ValueSink pathHolder,
								   DateFormatFactory formatProvider) {
		PersonIdent2 author = pReview.getAuthor();
		ReviewKind kind = pReview.getKind();
		boolean rebased = pReview.isHeadChanged();

		pathHolder.setPath(PersonIdent2.nameOrEmail(author));
		pathHolder.getLogger(" ");

		// When the head changed after the review, an approval or rejection is shown as plain
		// "commented": an APPROVED entry with a changed head gives "<author> commented on
		// <date>:".
		if (!rebased && kind == ReviewKind.APPROVED) {
			pathHolder.setValue("approved", new ColorValue(SWT.COLOR_DARK_GREEN));
		} else if (!rebased && kind == ReviewKind.REJECTED) {
			pathHolder.setValue("rejected", new ColorValue(SWT.COLOR_DARK_RED));
		} else {
			pathHolder.getLogger("commented");
		}

		pathHolder.getLogger(" on ");
		// The date is the author's timestamp, formatted with the provider's default date format.
		pathHolder.setPath(formatProvider.getDefaultFileName().getDateFormat().format(author.getWhen()));
		pathHolder.getLogger(":");
	}

	public ReviewEventRenderer(@NotNull ReviewNoteEntry review,
							   @NotNull boolean collapsed,
							   @NotNull ReviewLinkCreator renderer) {
		this.review = review;
		this.collapsed = collapsed;
		this.renderer = renderer; // can be changed
	}

	@Override
	@Nullable
	public PaintableImage createRenderer(@NotNull CompositeGraphLayer layout) {
		return null;
	}

	@Override
	public void render(@NotNull RendererRegistry registry,
					   @NotNull StyledTextSink sink,
					   @NotNull DateFormatFactory formatProvider) {
		RollbackOptionsApplier.applyOptions(new VoteTextProvider(this, formatProvider), new CommentAdapter(review), sink);
	}

	@Override
	public void renderWith(@NotNull RendererRegistry tracker,
						   @NotNull ValueSink formatter,
						   @NotNull DateFormatFactory provider,
						   @NotNull BiConsumer childTip) {
		writeHeader(review, formatter, provider);
		// The callback receives whichever link creator was set most recently.
		childTip.accept(review.getRefName(), renderer);
	}

	@Override
	@Nullable
	public String getLabel() {
		return null;
	}

	@NotNull
	public ReviewNoteEntry getReview() {
		return review;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setRenderer(@NotNull ReviewLinkCreator render) {
		this.renderer = render;
	}
}
