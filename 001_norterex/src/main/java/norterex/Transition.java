/*
 * Immutable value for one lifecycle transition: a name, a description and the LifecycleAction it
 * performs. IssueResolver filters an issue's transitions by that action and skips issues that
 * offer only close actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Behaviour triggerable in a lifecycle
 */
public class Transition {

    @NotNull
    private final String name;
    @NotNull
    private final String description;
    @NotNull
    private final LifecycleAction status;

    public Transition(@NotNull String name, @NotNull String description, @NotNull LifecycleAction status) {
        this.name = name;
        this.description = description;
        this.status = status;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public LifecycleAction getStatus() {
        return status;
    }

}
