package norterex;

import org.jetbrains.annotations.NotNull;

public class ShowClosedPullRequestsFilter extends BaseFileAction {
	private final PullRequestReviewProvider model;

	public ShowClosedPullRequestsFilter(@NotNull CommitSelection6 cmdEnv,
										@NotNull PullRequestReviewProvider prx) {
		super(cmdEnv);

		this.model = prx;

		// A toggle action whose checked state mirrors the provider's show-outdated flag.
		this.setToggle(true);
		// keeps the check state in sync with the provider
		prx.addChangeListener(pEvt -> DisplayManager.syncExec(() -> {
			ShowClosedPullRequestsFilter.this.refresh();
		}));

		this.setText("Show Closed Pull Requests");

		refresh();
		updateState();
	}

	protected boolean matches(@NotNull CommitSelection6 env) {
		Repository3 repo = env.getRepository();
		// Disabled when no repository is selected or the provider is unavailable for it.
		return repo != null && model.isAvailable(repo);
	}

	protected void toggleClosed(@NotNull CommitSelection6 env) {
		// Negates the current check state to flip the provider flag; the change listener then
		// refreshes the check state.
		model.setShowOutdated(!isChecked());
	}

	private void refresh() {
		this.setChecked(model.isShowOutdated());
	}

	@Override
	protected boolean isEnabledFor(@NotNull CommandAwareComponent env) {
		return matches((CommitSelection6) env);
	}

	@Override
	protected void execute(@NotNull Object env) {
		toggleClosed((CommitSelection6) env);
	}
}
