/*
 * Supplies a panel's executor, preferences, date formats and change registry, each declared
 * non-null.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface ViewDependencies {
    @NotNull
    Executor getExecutor();

    @NotNull
    Preferences getPreferences();

    @NotNull
    DateFormatFactory getDateFormatFactory();

    @NotNull
    ChangeRegistry getChangeRegistry();
}
