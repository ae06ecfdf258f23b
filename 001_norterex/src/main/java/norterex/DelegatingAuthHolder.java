/*
 * Forwards each CredentialHolder call to one entry taken from the PasswordStore at construction,
 * adding null checks on the callback and on the returned secret. load wraps the caller's callback
 * in AuthRebindCallback. When the delegate then reports enabled while locked, the subclass's bind
 * receives the delegate before the caller is told.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DelegatingAuthHolder implements CredentialHolder {
	final CredentialHolder delegate;

	protected abstract void bind(@NotNull CredentialHolder holder);

	protected DelegatingAuthHolder(@NotNull PasswordStore passwordStore) {
		if (passwordStore == null) {
			throwNullViolation(0);
		}

		super();
		// Fetched once here; every later call goes to this same entry object.
		this.delegate = passwordStore.getEntry();
	}

	@Override
	public boolean isLocked() {
		return this.delegate.isLocked();
	}

	@Override
	public boolean isEnabled() {
		return this.delegate.isEnabled();
	}

	@Override
	@NotNull
	public String getSecret() {
		String secret = this.delegate.getSecret();
		if (secret == null) {
			throwNullViolation(1);
		}

		return secret;
	}

	@Override
	public void setSecret(@Nullable String secret) {
		this.delegate.setSecret(secret);
	}

	@Override
	public void load(@Nullable PasswordService pwManager, @NotNull BooleanDispatcher callback) {
		if (callback == null) {
			throwNullViolation(2);
		}

		// The wrapper's isLocked check reads this holder, which in turn asks the delegate, so both
		// see the same lock state.
		this.delegate.load(pwManager, new AuthRebindCallback(this, callback));
	}

	@Override
	public boolean contains(@Nullable PasswordService pwManager) {
		return this.delegate.contains(pwManager);
	}

	@Override
	public void setEntries(Set saveEntries) {
		this.delegate.setEntries(saveEntries);
	}

	// ordinal 1 reports a null return value, the others a null argument
	private static void throwNullViolation(int ordinal) {
		String message = String.format(ordinal != 1 ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null", ordinal != 1 ? switch (ordinal) {
			case 2, 3 -> "1";
			default -> "0";
		} : "0");
		throw ordinal != 1 ? new IllegalArgumentException(message) : new IllegalStateException(message);
	}
}
