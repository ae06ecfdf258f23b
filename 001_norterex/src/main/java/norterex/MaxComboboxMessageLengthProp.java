/*
 * Integer setting annotate.maxComboboxMessageLength, bounded 10 to 10000 with a default of 250,
 * which CommitTextFormatter reads as the cut-off for commit bodies in combobox titles.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxComboboxMessageLengthProp extends @QPropDescI(key = "annotate.maxComboboxMessageLength", min = 10, max = 10000, def = 250,
        desc = "In the *Annotate* window, commit messages are displayed in the combobox in the upper part of the window. This property limits the length of the displayed commit messages, i.e. all commit messages that are longer than this property's value will be truncated.") IntegerProperty {
}
