/*
 * Column provider for the version list that labels each row with its version's description,
 * casting every row to JiraVersion.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class VersionLabelProvider extends DelegatingComparator {
    VersionLabelProvider(ResolveVersionDialog dialog, String s) {
        super(s);
    }

    public @Nullable String describe(final @NotNull JiraVersion version) {
        return version.getDescription();
    }

    @Override
    public @Nullable String toText(final @NotNull Object object) {
        return this.describe((JiraVersion) object);
    }
}
