/*
 * Action that opens a log window in one of two ways. When the selection has file entries,
 * CommentSupport applies to them. When it has none, the log opens for the commit a submodule link
 * points to. Availability is decided from the selected entries, or by the base class when there
 * are none. Enablement and execution both need the single node's change info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the log either for the selected file entry or, when there is none, for a submodule link
 * target.
 */
final class OpenFileLogAction extends BaseFileAction<LogWindowSelection> {

	private final ActionContext3	dispatcher;
	private final TaskSubmitter		filter;
	private final EdtExecutor		sink;
	private final LogWindowOpener	context;

	public OpenFileLogAction(@NotNull final LogWindowSelection selection, @NotNull final LogWindowOpener context,
			@NotNull final ActionContext3 dispatcher, @NotNull final TaskSubmitter filter, @NotNull final EdtExecutor sink) {
		super(selection);

		assert context != null;
		assert dispatcher != null;
		assert filter != null;
		assert sink != null;

		this.context = context;
		this.dispatcher = dispatcher;
		this.filter = filter;
		this.sink = sink;

		refreshState();
	}

	@Override
	protected boolean doAccept(@NotNull final LogWindowSelection selection) {
		assert selection != null;

		// Without change info there is nothing to open, even for the submodule path.
		final ChangeStatusInfo changeInfo = selection.getSingleNode();
		if (changeInfo == null) {
			return false;
		}
		final EntryCollection entries = selection.getEntries();
		if (entries.isNotEmpty()) {
			return CommentSupport.isApplicable(entries);
		} else {
			final NullablePair<FsPath, Sha1Digest> asLink = SubmoduleNode.toLinkTarget(changeInfo);
			// The submodule route is enabled only when the link yields a commit id and the node's
			// ref spec is FILE.
			return asLink.second != null && changeInfo.getRefSpec() == EntryKind.FILE;
		}
	}

	@Override
	protected boolean isAvailable(@NotNull final LogWindowSelection selection) {
		assert selection != null;

		// Availability looks at single entries, while enablement and apply look at all entries.
		final EntryCollection entries = selection.getSelectedEntries();
		if (entries.isNotEmpty()) {
			return CommentSupport.canAccept(entries);
		}
		// With no selected entries the base class rule decides.
		return super.isAvailable(selection);
	}

	@Override
	protected void execute(@NotNull final LogWindowSelection selection) {
		assert selection != null;

		final EntryCollection entries = selection.getEntries();
		if (entries.isNotEmpty()) {
			CommentSupport.apply(entries, this.context, this.dispatcher);
		} else {
			final ChangeStatusInfo changeInfo = selection.getSingleNode();
			// Checked again here because execute does not rely on doAccept having passed.
			if (changeInfo == null) {
				return;
			}
			final NullablePair<FsPath, Sha1Digest> asLink = SubmoduleNode.toLinkTarget(changeInfo);
			final FsPath path = asLink.first;
			final Sha1Digest commitId = asLink.second;
			// Opens the log for the link's path in the selection's repository, selecting the
			// linked commit.
			this.context.handle(new ChangedEvent(selection.getRepository(false), path), CommitSelection4.forCommit(commitId), this.filter, this.sink);
		}
	}
}
