/*
 * Holds display state for one list slot. Fields fixed at construction give the optional repository
 * and revision, four flags, the depth and a required scope. A mutable selection and its three
 * flags (sorted, grouped, flat) are replaced together through setSelection. When any of the four
 * values differs, the new values are stored and the listener is bumped once. setListener must run
 * before any setSelection call that changes a value, because that path calls bump on the listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeItemState extends ListSlot {
    private final BlameEntry repository;
    private final Commit2           revision;
    private final boolean                  detached;
    private final boolean                  merge;
    private final int                      depth;
    private final RepositoryRef                    scope;
    private final boolean                  expanded;
    private final boolean                  selectable;
    private final boolean                  visible;
    private final boolean                  enabled;
    /**
     * Null until setListener is called; bumped only when setSelection changes something.
     */
    private       BlameData         listener;
    /**
     * Starts as null and the three flags below start as false, until the first setSelection that
     * changes them.
     */
    private       CopyDetection                  selection;
    private       boolean                  sorted;
    private       boolean                  grouped;
    private       boolean                  flat;

    public TreeItemState(@Nullable BlameEntry repository, @Nullable Commit2 revision, boolean detached, boolean merge,
                         int depth, @NotNull RepositoryRef scope, boolean expanded, boolean selectable, boolean visible,
                         boolean enabled) {
        super();
        // Only scope is required; repository and revision may be null.
        if (scope == null) {
            throwNullArgument(0);
        }

        this.repository = repository;
        this.revision = revision;
        this.detached = detached;
        this.merge = merge;
        this.depth = depth;
        this.scope = scope;
        this.expanded = expanded;
        this.selectable = selectable;
        this.visible = visible;
        this.enabled = enabled;
    }

    @Nullable
    public BlameEntry getRepository() {
        return this.repository;
    }

    @Nullable
    public Commit2 getRevision() {
        return this.revision;
    }

    public boolean isDetached() {
        return this.detached;
    }

    public boolean isMerge() {
        return this.merge;
    }

    public int getDepth() {
        return this.depth;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @NotNull
    public RepositoryRef getScope() {
        RepositoryRef scope = this.scope;
        if (scope == null) {
            throwNullArgument(1);
        }

        return scope;
    }

    @Nullable
    public CopyDetection getSelection() {
        return this.selection;
    }

    public boolean isSorted() {
        return this.sorted;
    }

    public boolean isGrouped() {
        return this.grouped;
    }

    public boolean isFlat() {
        return this.flat;
    }

    public void setSelection(@Nullable CopyDetection selection, boolean sorted, boolean grouped, boolean flat) {
        // The selection is compared by reference. A call with all four values unchanged does
        // nothing, while changing only flat from false to true stores all four values and bumps
        // once.
        if (this.selection != selection || this.sorted != sorted || this.grouped != grouped || this.flat != flat) {
            this.selection = selection;
            this.sorted = sorted;
            this.grouped = grouped;
            this.flat = flat;
            this.listener.bump();
        }
    }

    void setListener(@NotNull BlameData listener) {
        if (listener == null) {
            throwNullArgument(2);
        }

        this.listener = listener;
    }

    /**
     * Code 1 comes from getScope and gives an IllegalStateException with no arguments. Code 2
     * reports "0", the only parameter of setListener. Code 0 reports "5", the position of scope
     * among the constructor's parameters.
     */
    private static void throwNullArgument(int p) {
        String format;
        switch (p) {
            case 1:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] formatArgs = new Object[p == 1 ? 0 : 1];
        switch (p) {
            case 1:
                break;
            case 2:
                formatArgs[0] = "0";
                break;
            default:
                formatArgs[0] = "5";
        }

        String message = String.format(format, formatArgs);
        RuntimeException exception;
        switch (p) {
            case 1:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
