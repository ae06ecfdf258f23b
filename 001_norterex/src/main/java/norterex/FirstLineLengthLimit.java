/*
 * Integer setting, default 50 and minimum 25, that LineLengthGuides applies to the first
 * non-ignored message line.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class FirstLineLengthLimit
  extends @QPropDescI(key="commit.lineLengthGuide.limit1", min=25, def=50, desc="If the line-length guides for the Commit input field are configured, this option defines the allowed length for the first line.") IntegerProperty {
}
