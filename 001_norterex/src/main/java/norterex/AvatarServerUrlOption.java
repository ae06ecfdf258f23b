/*
 * Declares the URL pattern setting for requesting avatars; its default fills {0} with the email
 * hash and {1} with the size, and adds d=404.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

@SuppressWarnings("UnusedDeclaration")
class AvatarServerUrlOption extends @QPropDescS(
  key = "avatar.serverUrl",
  def = "https://www.gravatar.com/avatar/{0}.jpg?s={1}&d=404",
  desc = "The URL pattern for requesting the avatar displayed in the Log's *Details View*." +
    "\n\n" +
    "# `{0}` will be replaced by the MD5-hash of the lowercase email\n" +
    "# `{1}` will be replaced by the avatar size"
) StringProperty {}
