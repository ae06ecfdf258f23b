package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * What an account editor edits: the provider configuration, and the configurations that already
 * exist, against which the name must stay unique.
 */
public final class ProviderEditContext {
    @NotNull
    final ProviderInfo provider;
    /**
     * Untyped collection of the existing configurations, checked against the provider's name for
     * uniqueness.
     */
    @NotNull
    final Collection existingProviders;

    public ProviderEditContext(@NotNull ProviderInfo provider, @NotNull Collection existingProviders) {
        this.provider = provider;
        this.existingProviders = existingProviders;
    }
}
