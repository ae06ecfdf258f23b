/*
 * Checkable FilterBase entry that flips an AutoSelectSetting flag. execute casts its argument to
 * EnabledState and toggles the flag, and accepts always allows it. contextChanged runs the base
 * handling and then copies the flag into the selected state, so the check mark follows the
 * setting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AutoSelectToggleModel extends FilterBase {
    private final AutoSelectSetting autoSelectSetting;
    public AutoSelectToggleModel(@NotNull EnabledState context, AutoSelectSetting autoSelectSetting) {

        super(context);
        this.autoSelectSetting = autoSelectSetting;

        setSelectable(true);
        refreshState();
    }

    protected boolean canToggle(@NotNull EnabledState fragment) {

        return true;
    }

    protected void toggle(@NotNull EnabledState context) {

        // Writes the opposite of the current value, so two calls restore the flag.
        autoSelectSetting.setAutoSelect(!autoSelectSetting.isAutoSelect());
    }

    @Override
    public void contextChanged() {

        super.contextChanged();
        setSelected(autoSelectSetting.isAutoSelect());
    }

    @Override
    protected void execute(@NotNull Object genericFragment) {
     toggle((EnabledState) genericFragment);
    }

    @Override
    protected boolean accepts(@NotNull Object genericFragment) {
     return canToggle((EnabledState) genericFragment);
    }
}
