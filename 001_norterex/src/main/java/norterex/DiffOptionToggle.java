package norterex;

/**
 * Flips optimize-origins in the model and stores the same value in the preferences.
 */
class DiffOptionToggle extends Action {
    private final BlameModel model;
    private final DiffPreferences preferences;

    public DiffOptionToggle(BlameModel model, DiffPreferences preferences) {
        this.model = model;
        this.preferences = preferences;
        this.setCheckable(true);
        this.setChecked(model.isOptimizeOrigins());
        model.getEvents().register(kinds -> this.setChecked(model.isOptimizeOrigins()), "model-options-changed");
    }

    @Override
    protected void execute() {
        boolean optimize = !this.model.isOptimizeOrigins();
        this.model.setOptimizeOrigins(optimize);
        this.preferences.setOptimizeCreationOrigins(optimize);
    }
}
