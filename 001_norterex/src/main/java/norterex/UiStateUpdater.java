package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The visible flag carries the composer's busy state, which the dialog chooser uses to show or
 * hide its panel.
 */
public interface UiStateUpdater {

    /**
     * Update the UI with the current state.
     */
    void updateUiState(@NotNull Image icon, @Nullable String message, boolean visible, boolean canApply);

}
