/*
 * Declares the integer option, default 1000, above which OutputDialog moves detail text out of a
 * label into the scrollable output.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(key = "output.details.maxChars", def = 1000, needsRestart = false, desc = "This option limits the number of characters in the details text of the output dialog.")
class DetailsMaxCharsOption extends IntegerProperty
{
}
