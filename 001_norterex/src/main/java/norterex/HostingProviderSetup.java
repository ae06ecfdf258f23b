/*
 * Contract for a setup step that decides from a URL and shell whether it applies, builds its own
 * panel, and may supply a post-clone action.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingProviderSetup {
    boolean isApplicable(@NotNull ResourceUri url, @NotNull ShellScope parent);

    @NotNull
    Composite createPanel(@NotNull Composite parent, @NotNull MnemonicAssigner mnemonics);

    @Nullable
    PostCloneAction getPostCloneAction();
}
