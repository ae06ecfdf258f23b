package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/**
 * A panel which displays the differences between two commits, along with information about these commits.
 */
public final class ComparePanel implements FilesPanelController {

	/**
	 * The panel switches one card area between a single-commit header, a two-commit diff and a
	 * selection count.
	 */
	private final CommitInfoPanel headerPanel;
	private final CommitComparePanel diffPanel;
	private final CommitCountPanel toolbar;
	private final CardPanel selection;
	private final CommitInfoWriter statusBar;
	private final Composite root;
	private final Control headerControl;
	private final Control leftControl;
	private final Control rightControl;

	/**
	 * Commit shown in the header card; the other views clear it so the next showRevision always
	 * rebuilds.
	 */
	@Nullable
	private Sha1Digest selectedRevision;

	public ComparePanel(
			ControlLayouter layouter,
			AppContext appContext,
			ShellBinding shell,
			@Nullable CommitIdRevealer revealer,
			@NotNull RootProvider root,
			ShellScope handler,
			SelectionHandler selectionHandler) {
		this.headerPanel = new CommitInfoPanel(appContext.getGravatarCache(), shell.getDialog());
		this.diffPanel = new CommitComparePanel(
				selectionHandler,
				appContext.getGravatarCache(),
				appContext.getReviewSettings(),
				shell.getDialog()
		);
		this.toolbar = new CommitCountPanel(shell.getDialog());
		this.statusBar = new CommitInfoWriter(appContext.getReviewSettings());

		this.root = layouter.getContainer();
		BorderedPanel borderedPanel = BorderedPanel.withBorder(this.root);
		this.selection = new CardPanel(borderedPanel.getBorderComposite());
		CommitLinkHandler commitRevealer = new CommitLinkHandler(revealer, appContext.getRepositoryTarget(), root, appContext.executor(), handler);
		this.headerControl = headerPanel.createPanel(commitRevealer, this.selection);
		this.leftControl = diffPanel.createPanel(commitRevealer, this.selection);
		this.rightControl = this.toolbar.createControl(this.selection);
		// Installed only after all three cards exist inside the bordered panel.
		layouter.layoutControl(null, borderedPanel.getContentComposite());
	}

	@Override
	@NotNull
	public Control getControl() {
		return this.root;
	}

	/**
	 * The two commits a load finished with, as {@link #showComparison}.
	 */
	@Override
	public void applyCommitPair(@NotNull CommitNode source, @NotNull CommitNode target, boolean inGivenDirection,
								@Nullable Commit2 renameSource, @NotNull RepositoryInfo repository) {
		this.showComparison(source, target, inGivenDirection, renameSource, repository);
	}

	@Override
	public void applyCommit(@NotNull CommitNode commit, @NotNull RepositoryInfo repository) {
		this.showRevision(commit, repository);
	}

	@Override
	public void setItemCount(int count) {
		this.showNothing(count);
	}

	public void dispose() {
		// Disposing the layouter's composite also disposes every card beneath it.
		this.root.dispose();
	}

	/**
	 * Updates the panel to show information about a single commit.
	 *
	 * @param info   information about the commit
	 * @param status status information about the commit, or {@code null}
	 */
    public void showRevision(@Nullable CommitNode info, @Nullable RepositoryInfo status) {
		Sha1Digest node = info != null ? info.getCommitId() : null;
		// The same commit, including two nulls, only brings the header card back; a changed status
		// alone does not redraw it, except after an emptied header, which forgets the commit.
		if (Objects.equals(this.selectedRevision, node)) {
			this.selection.showCard(this.headerControl);
			return;
		}
		this.selectedRevision = node;

		// Without a commit or a status the header is emptied rather than partly filled.
		if ((node == null) || (status == null)) {
			this.selectedRevision = null;
			this.headerPanel.clearContent();
			this.selection.showCard(this.headerControl);
			return;
		}

		String subject = info.getAuthorLogin();
		String authorEmail = info.getCommitterLogin();
		String username = info.getAuthorEmail();
		String branch = info.getCommitterEmail();
		Sha1Digest head = info.getHead();

		// The two writers are lambdas capturing info, status and the values read above.
		this.headerPanel.setContent(
				subject,
				username,
				sink -> this.statusBar.writeCommitHeader(
						false,
						node,
						null,
						false,
						subject,
						username,
						info.getAuthorDate(),
						authorEmail,
						branch,
						info.getCommitterDate(),
						info.getInfoTitle(),
						head,
						sink
				),
				sink -> {
					IssueLinkResult rd = status.getStatus();
					this.statusBar.writeAuthorInfo(
							info.getInfo() != null ? info.getInfo().getMessage() : null,
							rd,
							null,
							sink
					);
				});

		this.selection.showCard(this.headerControl);
	}

	/**
	 * Updates the panel to show a difference between two commits.
	 *
	 * @param left        information about the "left" commit
	 * @param right       information about the "right" commit
	 * @param reverse     whether the comparison is reversed
	 * @param gitTreeInfo the commit data, or {@code null}
	 * @param status      the status information, or {@code null}
	 */
	public void showComparison(
			CommitNode left,
			CommitNode right,
			boolean reverse,
			@Nullable Commit2 gitTreeInfo,
			@Nullable RepositoryInfo status) {
		this.selectedRevision = null;
		this.diffPanel.update(status, left, right, reverse, gitTreeInfo);
		this.selection.showCard(this.leftControl);
		// Header content is cleared after switching away, so no stale commit is left behind.
		this.headerPanel.clearContent();
	}

	/**
	 * Updates the panel as to show the number of selected items.
	 *
	 * @param count the number of selected items
	 */
	public void showNothing(int count) {
		this.selectedRevision = null;
		this.toolbar.setCount(count);
		this.selection.showCard(this.rightControl);
		this.headerPanel.clearContent();
	}

}
