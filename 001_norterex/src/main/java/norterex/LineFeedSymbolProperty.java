package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

/**
 * The default is an arrow symbol with one space on each side.
 */
class LineFeedSymbolProperty extends @QPropDescS(
  key = "commitMessage.lineFeedSymbol",
  def = " " + '\u21b2' + " ",
  alternates = "log.commitMessage.lineFeedSymbol",
  desc = "This is the character that is used when shortening a commit message to a single-line as replacement for line-ending."
) StringProperty {}
