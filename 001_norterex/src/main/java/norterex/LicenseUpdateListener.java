/*
 * Callbacks for the outcome of a license check. Only newLicense must be implemented; every other
 * outcome is ignored unless a class overrides it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseUpdateListener {
	void newLicense(@NotNull SignedLicense license);

	default void showMessage(@Nullable String messageProperty, String messageText, String messageInfo, int resultFlags) {
	}

	default void onEmptyResponse() {
	}

	default void onInvalidMessage() {
	}

	default void onLicenseState(@NotNull LicenseStatus2 status) {
	}

	default void onUnchanged() {
	}

	default void onError() {
	}
}
