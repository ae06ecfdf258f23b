/*
 * Dialog for casting a vote on a pull request with an optional Markdown comment. The constructor
 * receives the user's previous vote, which createMainControl uses to preselect a radio button and
 * to word the withdraw option. On confirmation hasChildShells turns the checked button into a
 * ReviewKind or null and keeps the comment text. PostReviewAction reads the outcome through
 * getVote and getComment.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReviewDialog extends ConfigurableDialog {
	/**
	 * Holds the previous vote until confirmation and the chosen vote afterwards; null means no
	 * vote.
	 */
	private ReviewKind vote;
	private String comment;

	// Widgets/State
	private RadioField approveButton;
	private RadioField rejectButton;
	private RadioField noScoreButton;
	private final MarkdownEditorPanel commentInput = new MarkdownEditorPanel();

	public ReviewDialog(@Nullable ReviewKind vote,
						@NotNull WindowPlacementProvider prefs,
						@NotNull ShellScope shell) {
		super(
		/*kind*/ 268437616,
		/*helpTopic*/ "sgReviewPullRequestReview",
		/*title*/ "Review Pull Request",
		/*msg*/ "Select the outcome of your review and add an additional comment.",
		shell);
		this.vote = vote;

		setWindowTitle("Review Pull Request");
		rememberSize("review.review", 450, prefs);
		getOkButton().setText("Review");
	}

	@Override
	protected void hasChildShells() {
		if (approveButton.isChecked()) {
			vote = ReviewKind.APPROVED;
		} else if (rejectButton.isChecked()) {
			vote = ReviewKind.REJECTED;
		} else if (noScoreButton.isChecked()) {
			vote = ReviewKind.NEUTRAL;
		} else {
			// Reached when the withdraw button is the checked one, so withdrawing yields a null
			// vote.
			vote = null;
		}

		// Vote and comment are captured before super.hasChildShells() so they stay readable after the
		// widgets are disposed.
		comment = commentInput.getText();

		super.hasChildShells();
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);

		ButtonGroup group = new ButtonGroup();

		approveButton = new RadioField("Approve (+1)", group, panel);
		rejectButton = new RadioField("Reject (-1)", group, panel);
		noScoreButton = new RadioField("No Score (+0)", group, panel);
		// The withdraw button is held only in this local variable; hasChildShells detects it
		// because none of the other three buttons is checked.
		RadioField removeVoteButton = new RadioField("Withdraw vote (" + describeVote(vote) + ")", group, panel);
		// A previous NEUTRAL vote and a null vote both preselect No Score, and the withdraw option
		// is never preselected.
		if (vote == ReviewKind.APPROVED) {
			approveButton.notifyGroup();
		} else if (vote == ReviewKind.REJECTED) {
			rejectButton.notifyGroup();
		} else {
			noScoreButton.notifyGroup();
		}

		Control commentRenderer = commentInput.createControl(panel, "Comment");
		approveButton.addChangeListener(uiTracker);
		rejectButton.addChangeListener(uiTracker);
		noScoreButton.addChangeListener(uiTracker);
		removeVoteButton.addChangeListener(uiTracker);
		commentInput.setHandler(uiTracker);

		GridBuilder builder = GridBuilder.create(panel);
		builder.useDialogMargins();
		builder.useDefaultSpacing();
		builder.beginRow();

		builder.add(approveButton, builder.defaultSize(), 0);
		builder.nextRow();
		builder.add(rejectButton, builder.defaultSize(), 0);
		builder.nextRow();
		builder.add(noScoreButton, builder.defaultSize(), 0);
		builder.nextRow();
		builder.add(removeVoteButton, builder.defaultSize(), 0);

		builder.nextRowWithGap();
		builder.addSpanning(commentRenderer, builder.size(200), 0, 1, 3);

		return panel;
	}

	@Nullable
	public ReviewKind getVote() {
		return vote;
	}

	@Nullable
	public String getComment() {
		return comment;
	}

	@NotNull
	private static String describeVote(@Nullable ReviewKind vote) {
		// For a null vote, the withdraw label reads "Withdraw vote (You haven't reviewed yet)".
		if (vote == null) {
			return "You haven't reviewed yet";
		} else if (vote == ReviewKind.APPROVED) {
			return "your approval";
		} else if (vote == ReviewKind.REJECTED) {
			return "your rejection";
		} else {
			// Only NEUTRAL is expected here, since the two other ReviewKind values are handled
			// above.
			Assertions.assertTrue(vote == ReviewKind.NEUTRAL);
			return "your no-score vote";
		}
	}
}
