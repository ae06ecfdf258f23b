package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Answer of the question how two selected files are compared: with each other, or each against its
 * own previous state; cancel does nothing.
 */
final class CompareChoiceHandler extends AbstractOptionListener {
    final CompareLauncher owner;
    private final RepoPaths repository;
    private final ChangeStatusInfo first;
    private final ChangeStatusInfo second;
    private final List selectedChanges;

    CompareChoiceHandler(@NotNull CompareLauncher owner, @NotNull RepoPaths repository, @NotNull ChangeStatusInfo first, @NotNull ChangeStatusInfo second, @NotNull List selectedChanges) {
        this.owner = owner;
        this.repository = repository;
        this.first = first;
        this.second = second;
        this.selectedChanges = selectedChanges;
    }

    /**
     * This answer compares the two chosen files with each other.
     */
    @Override
    protected void resetCache() {
        this.owner.compareTwo(this.first, this.second, this.repository, this.owner.taskRunner);
    }

    /**
     * Cancelling compares all selected changes through compareAll. Both answers run on the owner's
     * task runner.
     */
    @Override
    protected void onCancel() {
        this.owner.compareAll(this.selectedChanges, this.repository, this.owner.taskRunner);
    }
}
