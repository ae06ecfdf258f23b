/*
 * Boolean property under the key shown, false by default and applied without restart; its
 * description ties it to skipping the public-repository confirmation dialog.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class HobbyLicenseCheckSetting extends @QPropDescB (key = "hobbyLicenseCheck.skipPublicRepositoryVerificationConfirmation",
		desc = "Set to `true` to bypass the confirmation dialog confirming that NorteRex may check if a repository is public.",
		def = false,
		needsRestart = false) BooleanProperty
{
}
