/*
 * Reads a comma-separated list of workflow names from the configuration and answers whether a
 * workflow may be shown, comparing names without regard to case.
 */
package norterex;

import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Restricts which workflows are shown, based on the "workflows" setting under
 * norterex/github-actions.
 */
public class WorkflowFilter {
    @Nullable
    private final Set<String> workflowNames;

    @NotNull
    public static WorkflowFilter fromSettings(@NotNull Config config) {
        String workflowsString = config.getValue("norterex", "github-actions", "workflows");
        Set<String> workflowNames;

        if (workflowsString != null) {
            // Entries are trimmed and lowercased, so " Build, Test " becomes build and test.
            workflowNames = StringUtils.split(workflowsString, ",", false).stream().map(name -> name.trim().toLowerCase()).collect(Collectors.toSet());
        } else {
            workflowNames = null;
        }

        return new WorkflowFilter(workflowNames);
    }

    private WorkflowFilter(@Nullable Set<String> workflowNames) {
        this.workflowNames = workflowNames;
    }

    public boolean isWorkflowAllowed(String workflowName) {
        // A null set, meaning the setting is absent, lets every workflow through.
        return (this.workflowNames == null) || workflowNames.contains(workflowName.toLowerCase());
    }
}
