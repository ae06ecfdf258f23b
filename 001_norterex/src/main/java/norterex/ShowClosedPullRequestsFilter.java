/*
 * Checkable action that mirrors the provider's show-outdated flag. Executing it sets the flag to
 * the inverse of the current check state, and a listener on the provider re-reads the flag on the
 * display thread to update the check mark.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ShowClosedPullRequestsFilter extends BaseFileAction {
	private final PullRequestReviewProvider model;

	public ShowClosedPullRequestsFilter(@NotNull LogWindowSelection cmdEnv,
										@NotNull PullRequestReviewProvider prx) {
		super(cmdEnv);

		this.model = prx;

		this.setSelectable(true);
		// keeps the check state in sync with the provider
		prx.addListener(pEvt -> DisplayManager.syncExec(() -> {
			ShowClosedPullRequestsFilter.this.refresh();
		}));

		this.setText("Show Closed Pull Requests");

		refresh();
		refreshState();
	}

	protected boolean matches(@NotNull LogWindowSelection env) {
		RepositoryInfo repo = env.getRepositoryOrNull();
		// The action is enabled only when the selection has a repository that the provider is
		// enabled for.
		return repo != null && model.isEnabledFor(repo);
	}

	protected void toggleClosed(@NotNull LogWindowSelection env) {
		model.setShowOutdated(!isSelected());
	}

	private void refresh() {
		this.setSelected(model.isShowOutdated());
	}

	@Override
	protected boolean doAccept(@NotNull CommandAwareComponent env) {
		// Expects the environment to be a LogWindowSelection; execute makes the same cast.
		return matches((LogWindowSelection) env);
	}

	@Override
	protected void execute(@NotNull Object env) {
		toggleClosed((LogWindowSelection) env);
	}
}
