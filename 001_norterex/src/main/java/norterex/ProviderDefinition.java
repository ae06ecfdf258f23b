package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The texts of a provider that signs in with user name and password: the domain prompt, the
 * messages for empty fields and the hints shown with them.
 */
public final class ProviderDefinition {
    @NotNull
    private final String url;
    /**
     * The host suffix after the account domain, e.g. "unfuddle.com"; null when the provider has
     * no account domain.
     */
    @Nullable
    private final String domainPrompt;
    /**
     * Message for an empty domain field; may be null.
     */
    @Nullable
    private final String domainError;
    /**
     * Shown when the user name field is empty.
     */
    @NotNull
    private final String userNameError;
    @NotNull
    private final String passwordError;
    /**
     * description, hint and passwordHint are the texts shown with the fields; none of them may be
     * null.
     */
    @NotNull
    private final String description;
    @NotNull
    private final String hint;
    @NotNull
    private final String passwordHint;

    /**
     * Eight strings in field order; only the domain prompt and domain error may be null, and
     * neighbouring arguments are easily swapped since the types cannot tell them apart.
     */
    public ProviderDefinition(@NotNull String url,
                              @Nullable String domainPrompt,
                              @Nullable String domainError,
                              @NotNull String userNameError,
                              @NotNull String passwordError,
                              @NotNull String description,
                              @NotNull String hint,
                              @NotNull String passwordHint) {
        this.url = url;
        this.domainPrompt = domainPrompt;
        this.domainError = domainError;
        this.userNameError = userNameError;
        this.passwordError = passwordError;
        this.description = description;
        this.hint = hint;
        this.passwordHint = passwordHint;
    }

    /**
     * Null when the provider has no account domain.
     */
    @Nullable
    public String getDomainPrompt() {
        return domainPrompt;
    }

    @Nullable
    public String getDomainError() {
        return domainError;
    }

    @NotNull
    public String getUserNameError() {
        return userNameError;
    }

    @NotNull
    public String getPasswordError() {
        return passwordError;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getHint() {
        return hint;
    }

    @NotNull
    public String getPasswordHint() {
        return passwordHint;
    }
}
