package com.miratra.norterex.transport.ssh;

import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.Resource;

/**
 * Answers sshj's password requests with the password the authenticator was given; as that
 * password does not change, a failed attempt is not retried.
 */
final class PasswordPrompt implements PasswordFinder {
    private final SshAuthenticator authenticator;

    PasswordPrompt(final SshAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public char[] reqPassword(final Resource<?> resource) {
        // toCharArray returns a new array, so sshj may wipe it without touching the stored
        // password.
        return authenticator.password.toCharArray();
    }

    @Override
    public boolean shouldRetry(final Resource<?> resource) {
        // A rejected password ends password authentication at once instead of asking again.
        return false;
    }
}
