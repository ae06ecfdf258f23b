package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Diff context-menu action that asks for a comment and then schedules posting it on the line of
 * the file through the provider's comment factory.
 */
final class AddCommentPreviewAction extends Action {

	final AbstractPullRequestProvider provider;
	final DirectedRelation relation;
	final SourceSelection selection;
	final ShellScope scope;
	final Sha1Digest commit;
	final FsPath file;
	final int line;
	final boolean isLeft;
	final int lineLength;
	final String title;

	AddCommentPreviewAction(@NotNull AbstractPullRequestProvider provider, @NotNull String text, @NotNull HostingDataCache state, @NotNull ShellScope scope, @NotNull DirectedRelation relation, @NotNull SourceSelection selection, @NotNull Sha1Digest commit, @NotNull FsPath file, int line, boolean isLeft, int lineLength) {
		this.provider = provider;
		this.relation = relation;
		this.selection = selection;
		this.scope = scope;
		this.commit = commit;
		this.file = file;
		this.line = line;
		this.isLeft = isLeft;
		this.lineLength = lineLength;
		this.title = text;
		this.setText(UiStrings.ellipsize(text));
	}

	@Override
	protected void execute() {
		PullRequestCommentDialog dialog = new PullRequestCommentDialog("sgProviderPullRequestAddComment", title, title, "Enter the comment for the selected line.", this.file.toRelativeString(), this.provider.context.getTagManager().getColumnLayout().getFirst(), "provider.pullRequestAddComment", this.scope);
		dialog.show(new OptionHandler2() {
			@Override
			protected void resetCache() {
				String comment = dialog.getComment();
				// The left side of the diff is the old version of the file.
				CommentAnchor anchor = CommentAnchor.of(file, line, isLeft);
				HostingRepositoryTask step = provider.getCommentActions().createMerge(commit, anchor, lineLength, comment, selection, relation.getRepository(), provider.context, provider.mode, scope);
				provider.ui.getCommandContext().submit(new RunnerJob(selection, relation.getRepository(), step, provider.mode, scope), new OperationName(title));
			}
		});
	}
}
