package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Credential supplier that can also test whether a given digest matches it.
 */
public interface ValueMatcher extends CredentialSupplier {

    boolean matches(@NotNull Sha1Digest variant);
}
