/*
 * String property stored under tagGrouping.startingRefFormat, with its description text declared
 * on the annotation.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class StartingRefFormatProp extends @QPropDescS(key = "tagGrouping.startingRefFormat", desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`.") StringProperty {
}
