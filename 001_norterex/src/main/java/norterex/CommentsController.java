/*
 * Holds the collaborators of the comments table and keeps the table and its pane title up to date.
 * createPanel makes a CommentsPanel, and that panel's createControl assigns the table field.
 * configureTable, scheduleTableTask and refreshing all use the table, so they need the control to
 * exist first. Refreshes go through DisplayManager.asyncExec. Each refresh reads the comments for
 * the repository of the current graph selection.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class CommentsController {

	final ColumnState			model;
	final RepositoryViewContext	commentSource;
	final DateFormatFactory		settings;
	final LogGraphPresenter				actions;
	final RefLogPanelModel		selection;
	final ChangedFilesPanel			viewState;
	final Executor				executor;
	final ShellScope			uiNotifier;
	/**
	 * Set through setListener and passed to JumpToCommentTask; stays null until then.
	 */
	ChangesPanel				listener;

	private FocusGroupPanel	commentsPane;
	/**
	 * Assigned by CommentsPanel.createControl, not by this class.
	 */
	ControlState			table;

	public CommentsController(@NotNull final ColumnState model, @NotNull final RepositoryViewContext commentSource,
			@NotNull final DateFormatFactory settings, @NotNull final LogGraphPresenter actions,
			@NotNull final RefLogPanelModel selection, @NotNull final ChangedFilesPanel viewState,
			@NotNull final Executor executor, @NotNull final ShellScope uiNotifier) {

		this.model = model;
		this.commentSource = commentSource;
		this.settings = settings;
		this.actions = actions;
		this.selection = selection;
		this.viewState = viewState;
		this.executor = executor;
		this.uiNotifier = uiNotifier;
	}

	public FocusGroupPanel createPanel(final FocusGroup focusGroup) {

		this.commentsPane = new CommentsPanel(this, "comments", HistoryLabels.getCommentsLabel(), focusGroup);
		return this.commentsPane;
	}

	public void configureTable() {

		this.table.addAction(new JumpToCommentAction(this));

		// The row menu is built again each time from the current graph selection; without a
		// selection it stays empty.
		this.table.addRowAction((final MenuBuilder menu) -> {

			final CommitGraph graph = this.selection.getGraphSelection();
			if (graph == null) {
				return;
			}

			final List<CommentRow> selection = this.table.getSelectedRows();

			final RepoPaths paths = graph.getRepository();
			// Jump, edit and reply need exactly one selected row; delete depends only on what
			// CommentDeleteAction.canDelete accepts.
			if (selection.size() == 1) {
				final CommentRow commitNode = selection.getFirst();
				menu.add(new JumpToCommentTask(commitNode, this.actions, this.selection, this.viewState, this.listener,
						this.settings.getDefaultFileName(), this.executor, this.uiNotifier));
				menu.markSeparatorNeeded();
				menu.add(new EditCommentAction(paths, commitNode, this.commentSource));
				if (this.commentSource.canReply(paths, commitNode)) {
					menu.add(new ReplyCommentAction(paths, commitNode, this.commentSource));
				}
				menu.markSeparatorNeeded();
			}
			if (CommentDeleteAction.canDelete(selection)) {
				menu.add(new CommentDeleteAction(paths, selection, this.commentSource, this.settings.getDefaultFileName(),
						this.uiNotifier));
			}
		});
	}

	public void scheduleTableTask(final Runnable r) {

		DisplayManager.asyncExec(r, this.table);
	}

	public void setListener(final ChangesPanel listener) {

		this.listener = listener;
	}

	final void refreshInBackground() {
		// Queues updateComments asynchronously rather than running it on the calling thread.
		DisplayManager.asyncExec(this::updateComments, this.table);
	}

	private void updateComments() {

		final CommitGraph selection = this.selection.getGraphSelection();

		// With no graph selection the table is cleared by setting an empty list.
		final List<CommentRow> list = selection != null ? this.commentSource.getComments(selection.getRepository())
				: Collections.<CommentRow> emptyList();
		this.table.setRows(list);

		final StringBuilder b = new StringBuilder();
		b.append(HistoryLabels.getCommentsLabel());
		final int count = list.size();
		// The count is shown only when positive: three comments give the label followed by " (3)",
		// none gives the bare label.
		if (count > 0) {
			b.append(" (");
			b.append(count);
			b.append(")");
		}
		this.commentsPane.setTitle(b.toString());
	}
}
