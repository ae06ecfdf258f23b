/*
 * Exposes the confirmations section of a UiState as an OptionStore, reading and writing boolean
 * flags by key with the caller's default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConfirmationAdapter implements OptionStore {
	final UiState uiState;

	ConfirmationAdapter(UiState uiState) {
		this.uiState = uiState;
	}

	@Override
	public boolean getFlag(@NotNull String key, boolean def) {
		return uiState.confirmations.getBoolean(key, def);
	}

	@Override
	public void setFlag(@NotNull String key, boolean value) {
		uiState.confirmations.putBoolean(key, value);
	}
}
