package com.miratra.norterex.transport.askpass;

import org.jetbrains.annotations.NotNull;

/**
 * The arguments Git passes to the credential helper: {@code --credential[=<id>] [--silent]
 * [--logging] <operation>}, the operation being "get", "store" or "erase".
 */
final class CredentialRequest {
    /**
     * The id of the NorteRex launch that configured the helper, or -1 for a plain
     * {@code --credential} from a repository's config.
     */
    final long pid;
    /**
     * Whether NorteRex must answer without prompting the user.
     */
    final boolean silent;
    /**
     * Set only by a --logging argument.
     */
    final boolean loggingEnabled;
    /**
     * The operation Git asks for.
     */
    @NotNull
    final String key;

    private CredentialRequest(long pid, boolean silent, boolean loggingEnabled, @NotNull String key) {
        this.pid = pid;
        this.silent = silent;
        this.loggingEnabled = loggingEnabled;
        this.key = key;
    }

    /**
     * Git appends the operation after the configured arguments, so the last other argument is
     * taken as the operation.
     */
    @NotNull
    static CredentialRequest parse(@NotNull String[] args) {
        long pid = -1;
        boolean silent = false;
        boolean loggingEnabled = false;
        // Stays empty when Git passes no operation argument.
        String key = "";
        for (String arg : args) {
            if (arg.startsWith("--credential=")) {
                // A non-numeric id such as "--credential=abc" throws NumberFormatException.
                pid = Long.parseLong(arg.substring("--credential=".length()));
            } else if (arg.equals("--silent")) {
                silent = true;
            } else if (arg.equals("--logging")) {
                loggingEnabled = true;
            } else if (!arg.equals("--credential")) {
                key = arg;
            }
        }
        return new CredentialRequest(pid, silent, loggingEnabled, key);
    }
}
