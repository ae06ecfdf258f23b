/*
 * Checkable action mirroring the model's optimize-creation-origins flag; it re-syncs on
 * "model-options-changed", and execute flips the flag in the model and writes it to
 * DiffPreferences, so the setting is stored as well as applied.
 */
package norterex;

class DiffOptionToggle extends Action {
    private final BlameModel model;
    private final DiffPreferences preferences;

    public DiffOptionToggle(BlameModel model, DiffPreferences preferences) {
        this.model = model;
        this.preferences = preferences;
        this.setSelectable(true);
        this.setSelected(model.isOptimizeCreationOrigins());
        model.getEvents().register(kinds -> this.setSelected(model.isOptimizeCreationOrigins()), "model-options-changed");
    }

    @Override
    protected void execute() {
        boolean optimize = !this.model.isOptimizeCreationOrigins();
        this.model.setOptimizeCreationOrigins(optimize);
        this.preferences.setOptimizeCreationOrigins(optimize);
    }
}
