/*
 * Holds the commits picked in the log as CommitNodeAdapter entries and answers selection queries
 * about them. fromItems filters raw nodes down to those with a commit id whose state matches the
 * selected node, then picks a preferred single entry. The private constructor derives the label
 * from the entries' change kinds. Two notions of a single commit coexist: getSelected returns the
 * entry chosen in fromItems, while getSingleEntry and getSelectedCommit return an entry only when
 * exactly one is held. orderPair separately decides the from-to order of two file locations using
 * author dates and a shared property.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitSelection3 implements CommitSelectionProvider {
    /**
     * Shared empty selection: no entries, no preferred entry and a null label.
     */
    public static final CommitSelection3 EMPTY = new CommitSelection3(Collections.emptyList(), null);
    /**
     * Read on every orderPair call rather than cached.
     */
    private static final BooleanProperty honorCommitTimes = new CommitTimesOrderProperty();
    private final List entries;
    @Nullable
    private final CommitNodeAdapter singleEntry;
    private final String firstName;

    @NotNull
    public static Pair orderPair(@NotNull CommitNode oldNode, @NotNull FileLocation oldLocation, @NotNull CommitNode newNode, @NotNull FileLocation newLocation) {
        if (oldNode == null) {
            throwNullArgument(0);
        }

        if (oldLocation == null) {
            throwNullArgument(1);
        }

        if (newNode == null) {
            throwNullArgument(2);
        }

        if (newLocation == null) {
            throwNullArgument(3);
        }

        Date oldDate = oldNode.getAuthorDate();
        Date newDate = newNode.getAuthorDate();
        // Keeps old first only when all of these hold: the property is on, both author dates
        // exist, the old commit is strictly later, and both locations are CommitHolders. So old
        // later than new gives (old, new), while equal dates give (new, old). The fallback still
        // casts oldLocation to CommitHolder, so it must be one.
        return honorCommitTimes.getValueSynchronized() && oldDate != null && newDate != null && oldDate.after(newDate) && oldLocation instanceof CommitHolder && newLocation instanceof CommitHolder ? new Pair((CommitHolder)oldLocation, (CommitHolder)newLocation) : new Pair(newLocation, (CommitHolder)oldLocation);
    }

    public static CommitSelection3 fromItems(@NotNull List items, @Nullable CommitNode selected, @NotNull RepositoryInfo repoService) {
        if (items == null) {
            throwNullArgument(4);
        }

        if (repoService == null) {
            throwNullArgument(5);
        }

        // Without a selected node, items are matched against BranchState2.EMPTY.
        BranchState2 currentState = selected != null ? selected.getStatus() : BranchState2.EMPTY;
        List adapters = new ArrayList();
        boolean commitsSelected = false;
        CommitNodeAdapter selectedAdapter = null;

        for(CommitNode item : (List<CommitNode>) items) {
            // Set by any item with info, even one the filter below drops.
            commitsSelected |= item.getInfo() != null;
            // Keeps only items that have a commit id and match the selected node's state; the last HEAD
            // item among them becomes the preferred entry.
            if (item.getCommitId() != null && BranchState2.isSame(item.getStatus(), currentState)) {
                CommitNodeAdapter adapter = new CommitNodeAdapter(item, repoService);
                adapters.add(adapter);
                if (item.isHead()) {
                    selectedAdapter = adapter;
                }
            }
        }

        CommitNodeAdapter singleEntry = null;
        // No preferred entry unless some item carried info. In that case a HEAD adapter wins over
        // a fresh adapter for the selected node, and that fresh adapter may not be among the
        // entries.
        if (commitsSelected) {
            if (selectedAdapter != null) {
                singleEntry = selectedAdapter;
            } else if (selected != null && selected.getCommitId() != null) {
                singleEntry = new CommitNodeAdapter(selected, repoService);
            }
        }

        return new CommitSelection3(adapters, singleEntry);
    }

    private CommitSelection3(List entries, @Nullable CommitNodeAdapter singleEntry) {
        this.entries = entries;
        this.singleEntry = singleEntry;
        String name = null;

        // Takes the first non-null change kind, so an entry returning null is skipped; with no
        // entries the label stays null.
        for(CommitNodeAdapter entry : (List<CommitNodeAdapter>) entries) {
            if (name == null) {
                name = entry.getChangeKind();
            }
        }

        this.firstName = name;
    }

    public CommitNodeAdapter getSingleEntry() {
        // Unlike getSelected, yields an entry only when there is exactly one entry: zero or two
        // entries give null.
        return this.entries.size() == 1 ? (CommitNodeAdapter)this.entries.getFirst() : null;
    }

    @Override
    @NotNull
    public List getSelectedCommits() {
        // Read-only view over entries; callers can't modify the selection through it.
        List selected = Collections.unmodifiableList(this.entries);
        if (selected == null) {
            throwNullArgument(6);
        }

        return selected;
    }

    @Override
    @Nullable
    public String getLabel() {
        return this.firstName;
    }

    @Nullable
    public CommitNodeAdapter getSelected() {
        return this.singleEntry;
    }

    @Override
    public HistoryEntry getSelectedCommit() {
        return this.getSingleEntry();
    }

    // Reports a violated @NotNull contract.
    private static void throwNullArgument(int i) {
        // Code 6 is the return-value check in getSelectedCommits and throws IllegalStateException
        // with no argument. The other codes report a parameter position; for example, 5
        // (repoService in fromItems) becomes "2".
        String format;
        switch (i) {
            case 6:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        int size;
        switch (i) {
            case 6:
                size = 0;
                break;
            default:
                size = 1;
        }

        Object[] args = new Object[size];
        switch (i) {
            case 1:
                args[0] = "1";
                break;
            case 2:
            case 5:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            case 6:
                break;
            default:
                args[0] = "0";
        }

        String s = String.format(format, args);
        RuntimeException exception;
        switch (i) {
            case 6:
                exception = new IllegalStateException(s);
                break;
            default:
                exception = new IllegalArgumentException(s);
        }

        throw exception;
    }
}
