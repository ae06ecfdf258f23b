/*
 * Holds the good or bad bisect mark of commits: the marks given in the bisect state, plus marks
 * inferred for commits lying between two good or two bad commits. compute walks history from those
 * commits and the bisect head and records parent and child links. It then derives ancestor and
 * descendant sets with one pass over the visit order in each direction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MarkSet {
    private final Map<Sha1Digest, Mark> marks;

    public static MarkSet empty() {
        return new MarkSet(Collections.emptyMap());
    }

    public static @NotNull MarkSet compute(final @NotNull BisectState bisectInfo, final @NotNull NodeCacheDelegate cache, final @NotNull GitRepository repo) throws GitException {
        final Map<Sha1Digest, Mark> marks = new HashMap<>();
        final Set<Sha1Digest> good = new HashSet<>(bisectInfo.getGoodCommits());
        final Set<Sha1Digest> bad = new HashSet<>(bisectInfo.getBadCommits());
        good.forEach(digest -> marks.put(digest, Mark.good));
        bad.forEach(digest -> marks.put(digest, Mark.bad));
        final Sha1Digest headCommit = bisectInfo.getHead();
        final Set<Sha1Digest> wantedCommits = CollectionUtils.union(good, bad, Collections.singleton(headCommit));
        cache.fetch(wantedCommits, () -> repo, CommitProgressListener.NOOP);
        final ObjectSetWalker osw = ObjectSetWalker.create(Repository4.read(repo, true), wantedCommits, cache, () -> repo);
        final Map<Sha1Digest, List<Sha1Digest>> cm = new HashMap<>();
        final Map<Sha1Digest, List<Sha1Digest>> pm = new HashMap<>();
        final List<Sha1Digest> ls = new ArrayList<>();
        // Each visited commit is recorded in visit order. The walk stops once every good and bad
        // commit has been seen, and only commits visited before that get their links recorded: pm
        // maps child to parents, cm maps parent to children.
        osw.processObjects(new HashSet<>(wantedCommits), (id, type, parents) -> {
            ls.add(id);
            if (good.remove(id)) {
                marks.put(id, Mark.good);
            }
            else if (bad.remove(id)) {
                marks.put(id, Mark.bad);
            }
            if (good.isEmpty() && bad.isEmpty()) {
                return Boolean.FALSE;
            }
            else {
                parents.forEachObject((sha1Digest, type1, aBoolean) -> {
                    cm.computeIfAbsent(sha1Digest, k -> new ArrayList<>()).add(id);
                    pm.computeIfAbsent(id, k -> new ArrayList<>()).add(sha1Digest);
                    return Boolean.TRUE;
                });
                return Boolean.TRUE;
            }
        });
        final Set<Sha1Digest> ga = new HashSet<>();
        final Set<Sha1Digest> ba = new HashSet<>();
        // Forward pass over the visit order: ga collects good commits and their ancestors, and ba
        // collects bad ones and theirs. Reaching ancestors beyond the first step needs each commit
        // to be listed before its parents.
        for (final Sha1Digest digest : ls) {
            final Mark commitMark = marks.get(digest);
            if (commitMark == Mark.good || ga.contains(digest)) {
                ga.add(digest);
                ga.addAll(pm.getOrDefault(digest, List.of()));
            }
            if (commitMark == Mark.bad || ba.contains(digest)) {
                ba.add(digest);
                ba.addAll(pm.getOrDefault(digest, List.of()));
            }
        }
        final Set<Sha1Digest> gd = new HashSet<>();
        final Set<Sha1Digest> bd = new HashSet<>();
        // The reverse pass does the same through child links, so bd holds bad commits and their
        // descendants, and gd holds good ones and theirs.
        for (final Sha1Digest digest : CollectionUtils.reversedCopy(ls)) {
            final Mark commitMark = marks.get(digest);
            if (commitMark == Mark.bad || bd.contains(digest)) {
                bd.add(digest);
                bd.addAll(cm.getOrDefault(digest, List.of()));
            }
            if (commitMark == Mark.good || gd.contains(digest)) {
                gd.add(digest);
                gd.addAll(cm.getOrDefault(digest, List.of()));
            }
        }
        // Commits that are both a descendant and an ancestor of a bad commit, but not an ancestor
        // of a good one, become bad. E.g. bad A and bad C with B between them marks B bad.
        final Set<Sha1Digest> gr = new HashSet<>(bd);
        gr.removeAll(ga);
        gr.retainAll(ba);
        for (final Sha1Digest gs : gr) {
            marks.put(gs, Mark.bad);
        }
        // Likewise, commits between good commits that descend from no bad commit become good.
        final Set<Sha1Digest> ad = new HashSet<>(ga);
        ad.removeAll(bd);
        ad.retainAll(gd);
        for (final Sha1Digest gs : ad) {
            marks.put(gs, Mark.good);
        }
        return new MarkSet(marks);
    }

    private MarkSet(final Map<Sha1Digest, Mark> marks) {
        this.marks = marks;
    }

    /**
     * Null for a commit with no given or inferred mark, and for every commit in empty().
     */
    public Mark markOf(final Sha1Digest commit) {
        return marks.get(commit);
    }
}
