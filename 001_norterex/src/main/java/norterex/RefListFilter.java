/*
 * Orders and marks rows of ref comparisons for a list, using a branch filter for ordering. With no
 * repository or no rows, the input comes back unchanged. Otherwise, FileVersionItem rows may be
 * dropped, the rest are sorted by their best ref, and some rows are copied with the last RefDiff
 * flag set to true. No row is removed during marking. When the excluded set is present, rows
 * touching no excluded ref are marked. Without it, tag rows are marked, but only with hideIfMany
 * set and their number above the tag limit.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefListFilter implements ListFilter {
    @Nullable
    private final RepositoryModel branchFilter;
    @Nullable
    private final Set excluded;
    private final boolean showAll;
    private final boolean hideIfMany;

    public RefListFilter(@Nullable RepositoryModel branchFilter, @Nullable Set excluded, boolean showAll, boolean hideIfMany) {
        this.branchFilter = branchFilter;
        this.excluded = excluded;
        this.showAll = showAll;
        this.hideIfMany = hideIfMany;
    }

    @Override
    public List filter(List rows) {
        // A null branchFilter leaves graph null, so the rows are returned as given.
        CommitGraph graph = branchFilter != null ? branchFilter.getRepository() : null;
        if (graph != null && !rows.isEmpty()) {
            // Rows are dropped before sorting, so the sort compares only rows that stay;
            // getSubFilter supplies the branch ordering.
            List sorted = sortBy(dropNonCommits(rows), branchFilter.getSubFilter());
            // If dropping left no rows, that empty list is returned before any marking.
            if (sorted.isEmpty()) {
                return sorted;
            } else if (excluded == null) {
                // With no exclusions, tag rows are marked only if their count exceeds the tags
                // limit; at or under the limit nothing is marked.
                return !hideIfMany ? sorted : (((List<RefDiff>) sorted).stream().filter((row) -> {
                    return isLocalOnly(row);
                }).count() <= CommitGraphView.truncateTagsLimit.getValue() ? sorted : filterWith(sorted, (Predicate<RefDiff>) (row) -> {
                    return isLocalOnly(row);
                }));
            } else {
                // The predicate is negated here, so a row whose refs touch an excluded ref stays
                // as given and every other row is marked. With excluded {A}, a row whose local ref
                // is A is unchanged, while a row with refs B and C becomes a marked copy.
                return filterWith(sorted, (Predicate<RefDiff>) (row) -> {
                    return !commitTouchesExcluded(row, excluded);
                });
            }
        } else {
            return rows;
        }
    }

    private List dropNonCommits(List rows) {
        // showAll keeps every row; otherwise, rows whose local ref is a FileVersionItem are
        // removed, and toList yields an unmodifiable list.
        return showAll ? rows : ((List<RefDiff>) rows).stream().filter((row) -> {
            return !(row.getLocalRef() instanceof FileVersionItem);
        }).toList();
    }

    private List sortBy(List rows, GitFlowState graph) {
        // Returns a sorted copy in which each row is ranked by the ref pickBest chooses, compared
        // with compareBranches using the same flag pickBest uses.
        return CollectionUtils.sortedCopy((Collection) rows, (Comparator<RefDiff>) (first, second) -> {
            return Comparators.compareWith(this.pickBest(first, graph), this.pickBest(second, graph), (Comparator<CommitRef3>) (left, right) -> {
                return graph.compareBranches(left, right, true);
            });
        });
    }

    @NotNull
    private static List filterWith(@NotNull List rows, @NotNull Predicate predicate) {
        // The output keeps the input's order and length: each row is either copied into it as is
        // or replaced by a marked copy.
        ArrayList result = new ArrayList();
        Iterator iterator = rows.iterator();

        while(iterator.hasNext()) {
            RefDiff row = (RefDiff)iterator.next();
            if (!predicate.test(row)) {
                result.add(row);
            } else {
                // The copy repeats every field of the row and sets only the final flag to true.
                result.add(new RefDiff(row.getLocalRef(), row.getLocalName(), row.getRemoteRef(), row.getRemoteName(), row.getBaseRef(), row.getBaseName(), row.getLocalCount(), row.getRemoteCount(), true));
            }
        }

        return result;
    }

    @Nullable
    private static CommitRef3 pickBest(RefDiff row, GitFlowState graph) {
        // The candidates are the first ref of the local, remote and base items, and any of them
        // may be null; the winner is the minimum under compareBranches.
        return (CommitRef3)Comparators.minOf((Comparator<CommitRef3>) (left, right) -> {
            return graph.compareBranches(left, right, true);
        }, new CommitRef3[]{firstRef(row.getLocalRef()), firstRef(row.getRemoteRef()), firstRef(row.getBaseRef())});
    }

    @Nullable
    private static CommitRef3 firstRef(@Nullable GraphRefLabel item) {
        List refs = refsOf(item);
        // Only the first ref counts, so for a FileVersionItem with a compare revision, only its
        // base revision competes in sorting, while refsTouchExcluded checks both.
        return refs.size() >= 1 ? (CommitRef3)refs.getFirst() : null;
    }

    private static boolean commitTouchesExcluded(RefDiff row, Set excludedRefs) {
        // Checks local, then remote, then base, and stops at the first match.
        return refsTouchExcluded(row.getLocalRef(), excludedRefs) || refsTouchExcluded(row.getRemoteRef(), excludedRefs) || refsTouchExcluded(row.getBaseRef(), excludedRefs);
    }

    private static boolean refsTouchExcluded(@Nullable GraphRefLabel item, Set excludedRefs) {
        Iterator iterator = refsOf(item).iterator();

        CommitRef3 ref;
        // Returns true at the first ref found in the set; an item with no refs, including null,
        // gives false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            ref = (CommitRef3)iterator.next();
        } while(!excludedRefs.contains(ref));

        return true;
    }

    private static boolean isLocalOnly(RefDiff row) {
        // Only a local ref that is a BranchRow tag counts; the remote and base refs are not looked
        // at.
        if (row.getLocalRef() instanceof BranchRow branch) {
            return branch.isTag();
        } else {
            return false;
        }
    }

    /**
     * A ref holder or a graph row's ref yields its ref; a stash yields its base and, when present,
     * its compare revision; any other item type throws.
     */
    @NotNull
    private static List refsOf(@Nullable GraphRefLabel item) {
        // A null item gives an empty list, so callers can iterate without a null check.
        if (item == null) {
            List refs = Collections.emptyList();
            return refs;
        } else if (item instanceof AbstractDataHolder single) {
            List refs = Collections.singletonList((CommitRef3)single.getData());
            return refs;
        } else if (item instanceof BranchRow branch) {
            return Collections.singletonList(branch.getRef());
        } else if (item instanceof FileVersionItem stash) {
            CommitRef3 base = stash.getBaseRevision();
            CommitRef3 compare = stash.getCompareRevision();
            List refs = compare != null ? Arrays.asList(base, compare) : Collections.singletonList(base);
            return refs;
        } else {
            // The exception message carries the unexpected item's class name.
            throw new LocalizedException(item.getClass().getName());
        }
    }

}
