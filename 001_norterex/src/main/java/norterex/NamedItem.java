/*
 * Pairs a name with an optional ProgressPhase; label is not final and starts null, assigned after
 * construction.
 */
package norterex;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.Nullable;

class NamedItem {
    final String name;
    final ProgressPhase target;
    Label label;

    public NamedItem(String name, @Nullable ProgressPhase target) {
        this.name = name;
        this.target = target;
    }
}
