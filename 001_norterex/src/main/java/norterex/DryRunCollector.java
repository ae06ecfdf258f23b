/*
 * Collects the paths that git clean --dry-run reports, while still forwarding every stdout line to
 * the wrapped listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DryRunCollector extends ForwardingOutputListener {
    final List removedPaths = new ArrayList();

    protected DryRunCollector(OutputListener delegate) {
        super(delegate);
    }

    @Override
    public void printOutput(@NotNull String line) {
        // A line with this prefix yields the path that follows it; every other line is only
        // forwarded.
        if (line.startsWith("Would remove ")) {
            this.removedPaths.add(line.substring("Would remove ".length()));
        }

        super.printOutput(line);
    }
}
