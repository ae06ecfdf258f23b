/*
 * Result of account selection: a provider, or candidates with their preferred subset for
 * prompting, and the URL they belong to. Asserts that a provider or candidates come with a URL,
 * and that candidates and preferred are set together.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

class ResolveResult {
    public final ProviderInfo provider;
    final Set candidates;
    final Set preferred;
    @Nullable
    final ResourceUri repository;

    public ResolveResult(@Nullable ProviderInfo provider, @Nullable ResourceUri repository, @Nullable Set candidates, @Nullable Set preferred) {
        Assertions.assertTrue(provider == null || repository != null);
        Assertions.assertTrue(candidates == null || repository != null);
        Assertions.assertTrue((candidates == null) == (preferred == null));
        this.provider = provider;
        this.candidates = candidates;
        this.preferred = preferred;
        this.repository = repository;
    }
}
