/*
 * Radio-style FilterBase entry bound to one fixed CompareType. execute casts its argument to
 * EnabledState and writes that type into the CompareTypeHolder, and accepts always allows it.
 * contextChanged marks the entry selected only when the holder's current type is this same
 * constant, compared by identity. Among entries sharing one holder, only the one matching the
 * current type therefore shows as chosen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CompareTypeToggleModel extends FilterBase {

    private final CompareType compareType;
    private final CompareTypeHolder compareTypeHolder;

    public CompareTypeToggleModel(@NotNull EnabledState context, @NotNull CompareType compareType, CompareTypeHolder compareTypeHolder) {
        super(context);
        this.compareTypeHolder = compareTypeHolder;

        this.compareType = compareType;
        setRadio(true);
        setSelectable(true);

        refreshState();
    }

    protected boolean canToggle(@NotNull EnabledState context) {

        return true;
    }

    protected void applyCompareType(@NotNull EnabledState context) {

        compareTypeHolder.setCompareType(compareType);
    }

    @Override
    public void contextChanged() {

        super.contextChanged();
        setSelected(compareTypeHolder.getCompareType() == compareType);
    }

    @Override
    protected void execute(@NotNull Object genericContext) {
        applyCompareType((EnabledState) genericContext);
    }

    @Override
    protected boolean accepts(@NotNull Object genericContext) {
        return canToggle((EnabledState) genericContext);
    }
}
