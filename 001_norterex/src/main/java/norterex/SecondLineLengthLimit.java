/*
 * Integer setting, default 0 with no minimum given, that LineLengthGuides applies to the second
 * non-ignored message line.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class SecondLineLengthLimit
  extends @QPropDescI(key="commit.lineLengthGuide.limit2", def=0, desc="If the line-length guides for the Commit input field are configured, this option defines the allowed length for the second line.") IntegerProperty {
}
