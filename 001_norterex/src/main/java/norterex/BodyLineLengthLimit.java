/*
 * Integer setting, default 72 and minimum 25, that LineLengthGuides applies to every non-ignored
 * message line after the second.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class BodyLineLengthLimit
  extends @QPropDescI(key="commit.lineLengthGuide.limit3", min=25, def=72, desc="If the line-length guides for the Commit input field are configured, this option defines the allowed length for the third and following lines.") IntegerProperty {
}
