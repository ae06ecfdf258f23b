/*
 * Presents a boolean as two radio buttons whose option values are Booleans.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implementation of a radio-button pair.
 *
 */
public final class RadioPairField extends RadioGroup {
    public RadioPairField(@Nullable String name, String positiveText, String negativeText, boolean value, @NotNull Composite labelParent) {
        super(name, HashStrategy.EQUALS_HASHING, labelParent);
        // The positive button carries value and the negative one its inverse; so if the field is
        // built with false, choosing the positive button makes getSelectedButton return false.
        addOption(positiveText, value);
        addOption(negativeText, !value);
    }

    public void setValue(boolean value) {
        select(value);
    }

    public boolean getSelectedButton() {
        return ((Boolean) getSelectedValue()).booleanValue();
    }


    /**
     * Whether the first (positive) button is selected.
     */
    @NotNull
    public Boolean getValue() {
        return Boolean.valueOf(getSelectedButton());
    }
}
