/*
 * Declares the integer setting that revealLine in TextViewBase reads when no column is given: 0
 * leaves horizontal scrolling alone, 1 scrolls to the line start, and 2 scrolls to the change
 * within the line.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class ScrollHorizontallyOption
    extends @QPropDescI(
        key = "changes.scrollHorizontally",
        def = 2,
        max = 2,
        needsRestart = false,
        alternates = "changesView.scrollHorizontally",
        desc = "This option configures whether to scroll horizontally when going to next/previous change: " +
            "0=don't scroll horizontally, " +
            "1=scroll to begin of line, " +
            "2=scroll to change in line."
    ) IntegerProperty {
}
