/*
 * Connects an AnchorTracker to a FilterDelegate as its filter. Every commit and ref query, and
 * applyState, is answered by the tracker. Every tracker change flushes the delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommentsBinding implements Filter {

	private final AnchorTracker model;

	public static void install(@NotNull final FilterDelegate delegate, @NotNull final AnchorTracker model) {
		assert delegate != null;
		assert model != null;

		// The new instance is not kept here; the delegate holds it through setFilter in the
		// constructor.
		new CommentsBinding(delegate, model);
	}

	private CommentsBinding(@NotNull final FilterDelegate delegate, @NotNull final AnchorTracker model) {
		assert delegate != null;
		assert model != null;

		this.model = model;

		delegate.setFilter(this);
		model.addListener((final Object tracker) -> delegate.flush());
	}

	@Override
	public boolean isCommitVisible(@NotNull final NamedRef commitId) {
		assert commitId != null;
		return this.model.containsAnchor(commitId);
	}

	@Override
	public Boolean getRefFlag(@NotNull final NodeRef ref) {
		assert ref != null;

		return this.model.getState(ref);
	}

	@Override
	public boolean isRefVisible(@NotNull final NodeRef ref) {
		assert ref != null;
		// Ref visibility uses isPartial, while commit visibility uses containsAnchor.
		return this.model.isPartial(ref);
	}

	@Override
	public void applyState(@NotNull final FilterState state) {
		assert state != null;
		this.model.applyChanges(state);
	}
}
