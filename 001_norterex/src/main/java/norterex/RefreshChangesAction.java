/*
 * Re-applies the owner panel's model through applyModel whenever a compare setting changes.
 */
package norterex;

class RefreshChangesAction extends CompareSettingsAdapter {
    final DiffPanel owner;

    RefreshChangesAction(DiffPanel owner, ComparePreferences options) {
        super(options);
        this.owner = owner;
    }

    @Override
    protected void onSettingChanged() {
        this.owner.applyModel();
    }
}
