/*
 * Declares the URL pattern setting for the avatar shown in the details view; its default fills {0}
 * with the email hash and fixes the size at 256.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

@SuppressWarnings("UnusedDeclaration")
class AvatarServerUrlClickOption extends @QPropDescS(
  key = "avatar.serverUrl.click",
  def = "https://www.gravatar.com/avatar/{0}.jpg?s=256",
  desc = "The URL pattern for showing the avatar in the Log's *Details View*." +
    "\n\n" +
    "# `{0}` will be replaced by the MD5-hash of the lowercase email\n" +
    "# `{1}` will be replaced by the avatar size"
) StringProperty {}
