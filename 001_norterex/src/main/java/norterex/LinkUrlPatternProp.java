package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

/**
 * The default pattern stops before trailing punctuation such as a final period or closing bracket.
 */
@QPropDescS(
  key = "log.message.urlPattern",
  def = "(https?|ftp)://[^\\s<>\"]*[^\\s<>\".,;:!?)\\]}]",
  needsRestart = true,
  desc = "Regular expression for the URLs in commit messages which are shown as links. Leave it empty to show no links."
)class LinkUrlPatternProp extends StringProperty {
  LinkUrlPatternProp(RegexLinkProcessor outer) {}
}
