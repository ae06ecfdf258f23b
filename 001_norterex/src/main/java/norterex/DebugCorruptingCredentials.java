/*
 * Wraps other generated credentials and passes the password and completion through unchanged, but
 * may alter the user name at random when the debug percentage in CredentialsGenerator is positive.
 */
package norterex;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

class DebugCorruptingCredentials implements GeneratedCredentials {

	final GeneratedCredentials delegate;

	DebugCorruptingCredentials(CredentialsGenerator generator, GeneratedCredentials credentials) {
		super();
		this.delegate = credentials;
	}

	@Override
	public String getUserName() {
		final String name = delegate.getUserName();
		// Debug option: randomly corrupts the user name to provoke authentication failures
		if (CredentialsGenerator.DEBUG_BREAK_OAUTH_USER_NAME > 0 && new Random().nextInt(100) <= CredentialsGenerator.DEBUG_BREAK_OAUTH_USER_NAME) {
			CredentialsGenerator.LOG.error("Destructive debug property set! Breaking OAuth username intentionally!");
			final int i = name.length() - 1;
			// Swaps the last character for 'x', or for 'y' when it already is 'x', so the result
			// always differs, e.g. "bob" becomes "box" and "box" becomes "boy".
			return name.substring(0, i) + (name.charAt(i) == 'x' ? 'y' : 'x');
		} else {
			return name;
		}
	}

	@Override
	public String getPassword() {
		return delegate.getPassword();
	}

	@Override
	public void complete(@NotNull ResourceUri uri, boolean successful) throws GitException {
		delegate.complete(uri, successful);
	}
}
