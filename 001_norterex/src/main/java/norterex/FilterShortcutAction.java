/*
 * A tree key action, bound to the primary modifier with key code 70, that calls commit on the
 * selector's filter job.
 */
package norterex;

class FilterShortcutAction extends Action {
    final RepositorySelector owner;

    FilterShortcutAction(RepositorySelector owner) {
        this.owner = owner;
        setKeyStroke(ControlLayout.keyStroke(ShortcutKeys.primaryModifier, 70));
    }

    @Override
    protected void execute() {
        this.owner.filterJob.commit();
    }
}
