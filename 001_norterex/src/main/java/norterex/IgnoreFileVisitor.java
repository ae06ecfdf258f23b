/*
 * Scan listener that feeds ignore rule sets to IgnoreEditCommand.collectIgnoreFiles, sharing the
 * command's visited set, directory map and result list.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class IgnoreFileVisitor extends CancelAwareListener {
    final StatusScanContext scan;
    final Set visited;
    final Map nodesByRevision;
    final List results;
    final IgnoreEditCommand owner;

    IgnoreFileVisitor(
        IgnoreEditCommand owner, Flag flag, StatusScanContext scan, Set visited, Map nodesByRevision, List results) {
        super(flag);
        this.owner = owner;
        this.scan = scan;
        this.visited = visited;
        this.nodesByRevision = nodesByRevision;
        this.results = results;
    }

    @Override
    public void onFileChange(@NotNull PathStatus args, @NotNull ChangeType t) {
        super.onFileChange(args, t);
        // For the root path, every depth of the root ignore stack is collected, from depth() - 1
        // down to 0; e.g. depth 3 visits 2, then 1, then 0.
        if (args.getPath().isRoot()) {
            GitIgnore root = this.scan.getRoot();
            int i = root.depth() - 1;

            while(true) {
                if (i < 0) {
                    break;
                }

                this.owner.collectIgnoreFiles(i, root, this.visited, this.nodesByRevision, this.results);
                --i;
            }
        }

    }

    @Override
    public void onEntryStatus(@NotNull DetailedStatus args) {
        super.onEntryStatus(args);
        // Each entry status adds the rule set at depth 0, and the visited set keeps repeats out of
        // the results.
        this.owner.collectIgnoreFiles(0, this.scan.getRoot(), this.visited, this.nodesByRevision, this.results);
    }
}
