/*
 * List entry for a pull request ref, built on its commit info. An optional local item, supplied
 * later through setLocalItem, decides what is shown. Without it, there is no status and the
 * details row shows a placeholder. With it, PullRequestRef.statusOf compares the local link's edge
 * with the pull request to flag a conflicting or outdated state, and rendering adds the local
 * description. render and getLabel are synchronized on the item.
 */
package norterex;

import static norterex.Assertions.assertTrue;

import java.util.List;

import com.miratra.norterex.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderPullRequestItem extends CommitInfoBase implements ExtendedRefListener {
	private final PullRequestRef pullRequest;
	private final ChangeGroup provider;
	/**
	 * Null until setLocalItem supplies it. While null, getStatus returns null.
	 */
	private ChangeLinkDescriber localItem;

	public ProviderPullRequestItem(final @NotNull PullRequestRef ref, final @NotNull Commit2 commit, final @NotNull ChangeGroup provider) {
		super(commit);
		this.pullRequest = ref;
		this.provider = provider;
	}

	@Override
	public String getKey() {
		// The key is a fixed prefix, a NUL character, and the remote name taken from the pull
		// request's ref name.
		return "provider-pr\0" + CommitRef3.remoteNameOf(this.pullRequest.getRefName());
	}

	@Override
	public String toString() {
		return this.pullRequest.toString();
	}

	@Override
	public boolean isFlagged() {
		return false;
	}

	@Override
	public synchronized void render(final @NotNull RendererRegistry renderer, final @NotNull StyledTextSink target, final @NotNull DateFormatFactory dateFormat) {
		// Output order is the status badge, "#" with the version, the local description, then the
		// short ref name. An outdated request with version 12 starts with "[locally outdated] #12:
		// ".
		final ReviewCommentStatus status = this.getStatus();

		if (status == ReviewCommentStatus.conflicting) target.setValue("[conflicting] ", R.ERROR);
		else if (status == ReviewCommentStatus.outdated) target.setValue("[locally outdated] ", R.WARNING);
		else assertTrue(status == null);

		target.setValue("#" + this.pullRequest.getVersion() + ": ", R.INFO);

		if (this.localItem != null) {
			this.localItem.describe(target, dateFormat);
		}

		target.setValue(" [" + this.pullRequest.getRefName().getShortName() + "]", R.INFO);
	}

	@Override
	public synchronized @Nullable String getLabel() {
		final StringBuilder sb = new StringBuilder();
		// Repository name, then a NUL separator and the local label when a local item exists.
		sb.append(this.getRepositoryName());

		if (this.localItem != null) {
			sb.append((char) 0);
			sb.append(this.localItem.getLabel());
		}

		return sb.toString();
	}

	@Override
	protected void collectRows(final @NotNull List rows, final @NotNull DateFormatFactory dateFormat) {
		// The row is a lambda, so localItem and the status are read when the row is written, not
		// when collectRows runs.
		rows.add((TextAppender) (sink, consumer) -> {
			if (localItem == null) {
				sink.getLogger("Not yet loaded or not present on the Provider server anymore.");
			} else {
				final ReviewCommentStatus status = getStatus();

				if (status == ReviewCommentStatus.conflicting) {
					sink.setValue("The " + provider.getDisplayNoun() + " is conflicting; changes won't be displayed. First, the " + provider.getRequestName() + " has to be fixed to become mergable. After that, you can refetch the " + provider.getRequestName() + '.', new ColorValue(4));
					sink.setIndex(2);
				} else if (status == ReviewCommentStatus.outdated) {
					sink.setValue("The " + provider.getDisplayNoun() + " contains new commits on the server. Refetch the " + provider.getRequestName() + " to fix.", new ColorValue(4));
					sink.setIndex(2);
				} else {
					assertTrue(status == null);
				}

				localItem.describeWith(sink, dateFormat, consumer);
			}
		});
	}

	public @NotNull PullRequestRef getPullRequest() {
		return this.pullRequest;
	}

	public @Nullable ChangeLinkDescriber getLocalItem() {
		return this.localItem;
	}

	public void setLocalItem(final @Nullable ChangeLinkDescriber item) {
		this.localItem = item;
	}

	public @Nullable ReviewCommentStatus getStatus() {
		// Status comes from the local link's edge compared with this pull request.
		return localItem != null ? PullRequestRef.statusOf(localItem.getLink().getEdge(), this.pullRequest) : null;
	}

	private @NotNull String getRepositoryName() {
		final String remoteName = CommitRef3.remoteNameOf(this.pullRequest.getRefName());
		return remoteName;
	}
}
