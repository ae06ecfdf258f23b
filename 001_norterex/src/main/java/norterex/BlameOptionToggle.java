/*
 * Checkable action mirroring the model's ignore-whitespace flag: the constructor syncs the check
 * mark and re-syncs on every "model-options-changed" event, and execute flips the flag in the
 * model and stores the new value in DiffPreferences.
 */
package norterex;

class BlameOptionToggle extends Action {
    private final BlameModel model;
    private final DiffPreferences preferences;

    public BlameOptionToggle(BlameModel model, DiffPreferences preferences) {
        this.model = model;
        this.preferences = preferences;
        this.setSelectable(true);
        this.setSelected(model.isIgnoreWhitespace());
        model.getEvents().register(kinds -> this.setSelected(model.isIgnoreWhitespace()), "model-options-changed");
    }

    @Override
    protected void execute() {
        boolean ignore = !this.model.isIgnoreWhitespace();
        this.model.setIgnoreWhitespace(ignore);
        this.preferences.setIgnoreWhitespaceOnlyChanges(ignore);
    }
}
