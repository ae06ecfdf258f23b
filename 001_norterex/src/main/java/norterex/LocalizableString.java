/*
 * Stores a string with a flag saying whether it is translatable. localize passes translatable
 * values to Localization.translateRequired with the component kind and context, and returns other
 * values unchanged.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data object holding a localizable string.
 */
public class LocalizableString {
    private final String value;
    private final boolean translatable;

    public LocalizableString(@NotNull String value, boolean translatable) {
        this.value = value;
        this.translatable = translatable;
    }

    public @NotNull String getValue() {
        return value;
    }

    /**
     * contextComponent may be null and is forwarded as is; the component kind is used only on the
     * translatable path.
     */
    public @NotNull String localize(@NotNull ComponentKind componentKind, @Nullable Composite contextComponent) {
        String result = translatable ? Localization.translateRequired(value, componentKind, contextComponent) : value;
        return result;
    }
}
