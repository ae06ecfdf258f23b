/*
 * Callback that builds the start dialog once FlowDialogTask has gathered the repository, the
 * existing names, the fallback name, the candidate base branches, the configuration and the fetch
 * flag.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface BranchNameDialogFactory {
    BranchNameDialog createDialog(final RepositoryInfo model,
                                 final Set existingNames, final ObjectHolder nameSource,
                                 final String defaultName, @Nullable final List branches,
                                 final GitFlowConfig config, final GitConfig gitConfig,
                                 final boolean isEnabled, final WindowPlacementProvider placementProvider,
                                 final ShellScope shellScope);
}
