/*
 * Action wrapping one workflow transition for the owning dialog's button panel, labelled with the
 * transition's description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TransitionOption extends Action {
    final Transition transition;
    final boolean requiresVersions;
    final JiraTransitionDialog owner;

    public TransitionOption(JiraTransitionDialog dialog, final @NotNull Transition transition, final boolean requiresVersions) {
        this.owner = dialog;

        super(transition.getDescription());
        this.transition = transition;
        this.requiresVersions = requiresVersions;
    }

    @Override
    protected boolean isEnabled() {
        // A version-requiring option is disabled only after the user has left an empty selection;
        // null, meaning no selection event yet, keeps it enabled.
        return !this.requiresVersions || this.owner.selectedVersions == null || this.owner.selectedVersions.size() > 0;
    }

    @Override
    protected void execute() {
        // Dispatches through the owner, so ResolveVersionDialog's override runs before the dialog
        // closes.
        this.owner.setSelectedTransition(this.transition);
    }
}
