/*
 * Forwards every registry event to the scanner as a monitor resync, which scheduleMonitorUpdate
 * runs later through DisplayManager.asyncExec. Only the change event also does more: it marks any
 * existing favorites hint as obsolete before the resync. Each handler first checks its @NotNull
 * parameters.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ScannerRegistryListener implements RepositoryEventListener {

    final RepositoryBackgroundScanner scanner;

    ScannerRegistryListener(final RepositoryBackgroundScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onRepositoryAdded(@NotNull final NamedNode repo) {
        if (repo == null) {
            throwNullArgument(0);
        }
        scanner.scheduleMonitorUpdate();
    }

    @Override
    public void onRepositoryChanged(@NotNull final RepositoryListEntry repo, final boolean inventoryOnly) {
        if (repo == null) {
            throwNullArgument(1);
        }

        // Only marks the current hint; the field itself is reset by filterFavorites or by the
        // hint's close.
        if (RepositoryBackgroundScanner.favoriteHint != null) {
            RepositoryBackgroundScanner.favoriteHint.setObsolete(true);
        }
        scanner.scheduleMonitorUpdate();
    }

    @Override
    public void onNodeMoved(@NotNull final NamedNode repo) {
        if (repo == null) {
            throwNullArgument(2);
        }
        scanner.scheduleMonitorUpdate();
    }

    @Override
    public void onUpdated(@NotNull final Set paths, @NotNull final List modified, @NotNull final Set changed) {
        if (paths == null) {
            throwNullArgument(3);
        }
        if (modified == null) {
            throwNullArgument(4);
        }
        if (changed == null) {
            throwNullArgument(5);
        }
        scanner.scheduleMonitorUpdate();
    }

    /**
     * Indexes 0 to 3 are each the first parameter of their method and report "0", while 4 and 5
     * are the second and third parameters of onUpdated and report "1" and "2".
     */
    private static void throwNullArgument(int argumentNumber) {
        String argument;
        switch (argumentNumber) {
            default: argument = "0"; break;
            case 4: argument = "1"; break;
            case 5: argument = "2"; break;
        }
        String exceptionMessage = String.format("Argument %s for @NotNull parameter must not be null", argument);
        throw new IllegalArgumentException(exceptionMessage);
    }
}
