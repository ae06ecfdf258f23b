/*
 * Push task built from queued push requests that always reports itself enabled and refuses to be
 * switched, since setEnabled always returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PushCommand extends PushTask implements Switchable {
	public PushCommand(@NotNull PushRequests requests, @NotNull ShellScope parent) {
		super(requests, parent);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean setEnabled(boolean enabled) {
		return false;
	}
}
