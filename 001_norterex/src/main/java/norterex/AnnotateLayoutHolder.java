/*
 * Wraps one string setting, created on the given key in the UiState root, and returns it as the
 * annotate layout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AnnotateLayoutHolder implements AnnotateLayout {
	private final StringSetting layout;

	public AnnotateLayoutHolder(UiState uiState, String key) {
		this.layout = new StringSetting(key, uiState.root);
	}

	@Override
	@NotNull
	public StringSetting getLayout() {
		return this.layout;
	}
}
