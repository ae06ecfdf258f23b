/*
 * Fingerprint store that forwards each get and set by key to the repoCatalog of the AppModel it
 * was given, keeping no state of its own.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CatalogFingerprintStore implements FingerprintStore {
	final AppModel settings;

	CatalogFingerprintStore(AppModel settings) {
		this.settings = settings;
	}

	@Override
	public @Nullable String getFingerprint(@NotNull String key) {
		return this.settings.repoCatalog.getFingerprint(key);
	}

	@Override
	public void setFingerprint(@NotNull String key, @NotNull String fingerprint) {
		this.settings.repoCatalog.setFingerprint(key, fingerprint);
	}
}
