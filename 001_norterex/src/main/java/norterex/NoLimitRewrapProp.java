/*
 * Integer setting, default 10000 and minimum 25, that LineLengthGuides.reformat uses as the rewrap
 * width when isAmend is false.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class NoLimitRewrapProp
  extends @QPropDescI(key="commit.lineLengthGuide.noLimitRewrap", min=25, def=10000, desc="If the line-length guides for the Commit input field are *not* configured, this option defines the maximum line length for the Rewrap feature.") IntegerProperty {
}
