/*
 * Declares the scope string setting that requestedScopes in OAuthLogin reads, with a default of
 * five comma-separated scopes; changes take effect without a restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class OAuthScopesProperty extends @QPropDescS(
        key = "github.oauth.scopes",
        def = "repo,user,workflow,gist,read:org",
        needsRestart = false,
        desc = "The scopes which NorteRex should request when authorizing over OAuth. " +
                "For details see:\n" +
                "\n" +
                "https:\\/\\/developer.github.com\\/apps\\/building-oauth-apps\\/understanding-scopes-for-oauth-apps\\/"
) StringProperty {
}
