/*
 * Declares the boolean setting, default true and applied without restart, behind AuthHandler's
 * shared property: when false, onPasswordAccepted leaves stored entries' accepted flags unchanged
 * for handlers without a UI context, so a rejected background request does not force a new
 * password.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ResetPasswordOnFailureProperty extends
    @QPropDescB(key = "http.resetPasswordOnBackgroundOperationAuthenticationFailures", def = true, needsRestart = false,
            desc = "NorteRex will reset stored passwords on authentication failures and ask for a new password the next time the user is " +
                "invoking an operation. Background operations will stop until the new password has been provided. However, sometimes Git servers" +
                " may randomly reject requests, returning an \"authentication failure\" without any obvious reason. " +
                "If you are running into such problems, you might want to skip resetting of the password if such an \"authentication failure\" " +
                "occurs during a background operation by setting this property to `false`.")
    BooleanProperty {
}
