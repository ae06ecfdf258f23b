/*
 * Provider outcome, possibly null, plus an optional cleanup that ProviderResolver uses to clear
 * the stored choice.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class ResolvedProvider {
    @Nullable
    public final ProviderInfo provider;
    @Nullable
    public final Runnable cleanup;

    public ResolvedProvider(@Nullable ProviderInfo provider, @Nullable Runnable cleanup) {
        this.provider = provider;
        this.cleanup = cleanup;
    }
}
