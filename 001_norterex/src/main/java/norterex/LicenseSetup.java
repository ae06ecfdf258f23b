package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The license setup of an activation manager, for checking a license again and showing its
 * details.
 */
class LicenseSetup {
	@NotNull
	final ActivationManager activation;

	LicenseSetup(@NotNull ActivationManager activation) {
		// Holds only the manager; the license state itself stays there.
		this.activation = activation;
	}
}
