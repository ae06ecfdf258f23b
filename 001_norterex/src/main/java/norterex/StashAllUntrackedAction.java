/*
 * Stashes all changes of the event's repository, including untracked files. It uses
 * StashActions.stashAll with options built on a fresh settings section and the executor's shell
 * scope.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StashAllUntrackedAction extends AbstractCommitAction {

    public StashAllUntrackedAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        // Always enabled: no section, selection or repository state is checked.
        return true;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        final ActionOptions uiContext = context.getUiContext();

        final SettingsSection section = SettingsSection.create();
        // A new SettingsSection is made each run, and the untracked-files flag is the only setting
        // changed on it.
        final StashOptions settings = new StashOptions(section);
        settings.setIncludeUntrackedFiles(true);

        StashActions.stashAll(
                event.getRepository(),
                settings, null,
                context.getWorkspace(),
                context.getExecutor().getShellScope()
        );
    }
}
