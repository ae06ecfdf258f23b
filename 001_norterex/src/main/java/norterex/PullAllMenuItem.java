/*
 * Menu item labelled "Pull All" that hands every pull to its owning group with allowDirty and
 * fetchAll both set to true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullAllMenuItem extends AbstractPullAction {

	final PullActionGroup owner;

	PullAllMenuItem(PullActionGroup owner, RevisionViewModel cmds) {
		this.owner = owner;
		super(cmds);
		setText("Pull All");
	}

	@Override
	protected void performPull(
			@NotNull RepositoryInfo repository,
			@NotNull Remote remote,
			@NotNull RepoContext state,
			@NotNull ActionContext detail,
			@NotNull ShellScope shell) {
		owner.startPull(repository, remote, true, true, detail, shell);
	}
}
