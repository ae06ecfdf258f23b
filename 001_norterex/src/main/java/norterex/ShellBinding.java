/*
 * Ties a shell to a cursor manager and keeps one layer of it active exactly while the view model's
 * selected revision is marked. create registers the view model listener that calls refreshEnabled.
 * Nothing calls refreshEnabled at creation, so the layer's state is first set on the first
 * notification.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellBinding {
    private final CursorManager dialogHost;
    @NotNull
    private final RevisionViewModel repoHost;
    private final CursorRequest enabledState;

    @NotNull
    public static ShellBinding create(@NotNull Shell shell, @NotNull RevisionViewModel viewModel) {

        ShellBinding binding = new ShellBinding(shell, viewModel);
        viewModel.addListener(() -> {
            binding.refreshEnabled();
        });
        return binding;
    }

    private ShellBinding(@NotNull Shell shell, @NotNull RevisionViewModel repoHost) {

        this.repoHost = repoHost;
        this.dialogHost = new CursorManager();
        this.dialogHost.addControl(shell);
        this.enabledState = this.dialogHost.createLayer(3);
    }

    public CursorManager getDialog() {
        return this.dialogHost;
    }

    private void refreshEnabled() {
        RepoControlsMarker revision = this.repoHost.getSelectedRevision();
        // A null selection counts as unmarked, so the layer is turned off.
        this.enabledState.setActive(revision != null && this.repoHost.isMarked(revision));
    }
}
