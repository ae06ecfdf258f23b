package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The link handler of a {@link SelectUrlHandler}: besides the links every commit details view
 * handles, it opens "selectRef" links in the panel's log.
 */
final class RefSelectionModel extends CommitLinkHandler {
	final SelectUrlHandler panel;

	RefSelectionModel(@NotNull SelectUrlHandler panel, @Nullable CommitIdRevealer revealer, @Nullable RepositoryTreeFactory repository,
					  @Nullable RootProvider root, @NotNull Executor executor, @NotNull ShellScope parent,
					  @Nullable RootProvider resolution, @Nullable CommentService comments) {
		super(revealer, repository, root, executor, parent);
		this.panel = panel;
	}

	@Override
	public void setValue(@NotNull String uri, Object data) {
		CommitRef3 ref = this.panel.parseRef(uri);
		if (ref != null) {
			this.panel.openRef(ref);
			return;
		}
		super.setValue(uri, data);
	}

	@Override
	@Nullable
	public String getValue(@NotNull String key) {
		CommitRef3 ref = this.panel.parseRef(key);
		if (ref != null) {
			return "Select '" + ref.getDisplayName() + "'";
		}
		return super.getValue(key);
	}
}
