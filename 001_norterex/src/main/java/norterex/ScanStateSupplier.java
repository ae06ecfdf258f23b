package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Reports whether the fetcher may pull: null while its pollState is not enabled, which is logged
 * as disabled, otherwise the canPull result; get simply delegates to currentValue.
 */
class ScanStateSupplier implements Supplier<Boolean> {

    final BackgroundFetcher fetcher;

    ScanStateSupplier(final BackgroundFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Nullable
    public Boolean currentValue() {
        final boolean detectOnly = fetcher.pollState.isEnabled();
        final boolean enabled = fetcher.pollState.canPull();

        if (!detectOnly) {
            BackgroundFetcher.log.debug("disabled");
            return null;
        }
        return enabled;
    }

    @Override
    @Nullable
    public Boolean get() {
        return currentValue();
    }
}
