/*
 * Collects the ids of commits not yet pushed, starting at the latest commit and following the
 * chain while walk reports exactly one next commit; run exposes this as a NetTask.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitChainCollector implements NetTask {
    @Nullable
    public List collectHistory(@NotNull RepositoryView g) throws GitException {
        List list = new ArrayList<>();

        Sha1Digest commit = g.getLatestCommit();
        if (commit == null) {
            // Returns null when there is no latest commit, and an empty list when the latest
            // commit is already pushed.
            return null;
        }

        CommitHandle object = g.findCommit(commit, true);
        // Stops after 100 ids, at the first pushed commit, or when walk reports zero or several
        // commits for the current one.
        while (list.size() < 100) {
            PushState level = g.getPushState(object);
            if (level == PushState.pushed) {
                break;
            }

            list.add(object.getId());
            List children = new ArrayList<>();

            g.walk(object, parent -> {
                children.add(g.findCommit(parent, true));
                return true;
            });

            if (children.size() != 1) {
                break;
            }
            object = (CommitHandle) children.getFirst();
        }
        return list;
    }

    @Override @Nullable public Object run(@NotNull RepositoryView g) throws GitException {
        return collectHistory(g);
    }
}
