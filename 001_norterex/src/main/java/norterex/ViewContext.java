/*
 * Adds dialog layouts, an update policy and graph settings to the view dependencies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ViewContext extends ViewDependencies {
    public @NotNull EditorPair getDialogLayouts();

    public @NotNull GravatarCache getUpdatePolicy();

    public @NotNull GraphSettings getLogSettings();
}
