package norterex;

import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestReviewItem extends ItemSelectionHolder implements StyleContext, ExtendedRefListener {
	private final LinkCreator context;
	private ReviewPullRequest pullRequest;

	public PullRequestReviewItem(@NotNull ReviewPullRequest pullRequest, @NotNull LinkCreator context) {
		this.pullRequest = pullRequest;
		this.context = context;
	}

	@Override
	public String getKey() {
		return "review-pr\u0000" + this.pullRequest.getHead().getName();
	}

	@Override
	public boolean isFlagged() {
		return false;
	}

	@Override
	public void render(@NotNull RendererRegistry registry, @NotNull StyledTextSink cellSink, @NotNull DateFormatFactory displayContext) {
		int approvedCount = 0;
		int rejectedCount = 0;
		int neutralCount = 0;
		int headChangedCount = 0;
		if (!this.pullRequest.isOpen()) {
			cellSink.setValue("(closed) ", com.miratra.norterex.R.INFO);
		} else {
			for (ReviewNoteEntry entry : this.pullRequest.getReviewers()) {
				if (entry.isHeadChanged()) {
					++headChangedCount;
					continue;
				}

				ReviewKind kind = entry.getKind();
				approvedCount += kind == ReviewKind.APPROVED ? 1 : 0;
				rejectedCount += kind == ReviewKind.REJECTED ? 1 : 0;
				neutralCount += kind == ReviewKind.NEUTRAL ? 1 : 0;
			}

			if (approvedCount + rejectedCount + neutralCount + headChangedCount > 0) {
				cellSink.getLogger("(");
				boolean hasAppended = false;
				if (approvedCount > 0) {
					cellSink.setValue("+" + approvedCount, com.miratra.norterex.R.APPROVED);
					hasAppended = true;
				}

				if (rejectedCount > 0) {
					if (hasAppended) {
						cellSink.getLogger(" ");
					}

					hasAppended = true;
					cellSink.setValue("-" + rejectedCount, com.miratra.norterex.R.REJECTED);
				}

				if (neutralCount > 0) {
					if (hasAppended) {
						cellSink.getLogger(" ");
					}

					hasAppended = true;
					cellSink.getLogger("~" + neutralCount);
				}

				if (headChangedCount > 0) {
					if (hasAppended) {
						cellSink.getLogger(" ");
					}

					cellSink.setValue("?" + headChangedCount, com.miratra.norterex.R.INFO);
				}

				cellSink.getLogger(") ");
			}

			if (this.pullRequest.isMissing()) {
				cellSink.setValue("(missing) ", com.miratra.norterex.R.ERROR);
			} else if (this.pullRequest.isOutdated()) {
				cellSink.setValue("(outdated) ", com.miratra.norterex.R.WARNING);
			}
		}

		RollbackOptionsApplier.applyOptions((target) -> {
			if (!this.pullRequest.isOpen()) {
				target.setForeground(com.miratra.norterex.R.INFO);
				target.setBold(false);
				target.setItalic(false);
			}

			target.getLogger(this.pullRequest.getHead().getName() + " \u21d2 " + this.pullRequest.getTarget().getName() + ": ");
			target.getLogger(CommentUtils.firstSentence(this.pullRequest.getFirstEvent().getMessage().getContent()));
		}, new ReviewStateAdapter(this.pullRequest), cellSink);
	}

	@Override
	@Nullable
	public String getLabel() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.getRepoName());
		builder.append("\u0000");
		builder.append(this.pullRequest.getSourceHead());
		return builder.toString();
	}

	@Override
	public long getValue() {
		return this.pullRequest.getAuthor().getWhen().getTime();
	}

	@Override
	public void renderWith(@NotNull RendererRegistry registry, @NotNull ValueSink cellWriter, @NotNull DateFormatFactory displayContext, @NotNull BiConsumer writeMessage) {
		cellWriter.getLogger("Pull from ");
		cellWriter.setPath(this.pullRequest.getHead().getName());
		cellWriter.getLogger(" to ");
		cellWriter.setPath(this.pullRequest.getTarget().getName());
		cellWriter.setIndex(2);
		final PersonIdent2 author = this.pullRequest.getAuthor();
		cellWriter.setPath("Author: ");
		cellWriter.getLogger(author.getName());
		cellWriter.setIndex(1);
		cellWriter.setPath("Date: ");
		cellWriter.getLogger(displayContext.getDefaultFileName().getDateFormat().format(author.getWhen()));
		final PersonIdent2 updatedBy = this.pullRequest.getUpdatedBy();
		if (updatedBy != null) {
			cellWriter.setIndex(2);
			cellWriter.setPath("Last Updated By: ");
			cellWriter.getLogger(updatedBy.getName());
			cellWriter.setIndex(1);
			cellWriter.setPath("On: ");
			cellWriter.getLogger(displayContext.getDefaultFileName().getDateFormat().format(updatedBy.getWhen()));
		}

		writeMessage.accept(this.pullRequest.getFirstEvent().getMessage().getContent(), this.context);
	}

	@NotNull
	public ReviewPullRequest getPullRequest() {
		return this.pullRequest;
	}

	public void setPullRequest(@NotNull ReviewPullRequest pullRequest) {
		this.pullRequest = pullRequest;
	}

	private String getRepoName() {
		return this.pullRequest.getHead().getName();
	}
}
