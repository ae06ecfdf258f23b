/*
 * Declares the line limit, default 3, which OutputDialog doubles, so more than six split lines
 * count as long detail.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(key = "output.details.maxLines", def = 3, needsRestart = false, desc = "This option limits the number of lines in the details text of the output dialog.")
class DetailsMaxLinesOption extends IntegerProperty
{
}
