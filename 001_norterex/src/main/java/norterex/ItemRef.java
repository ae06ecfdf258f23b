package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One row of the blame view: its fixed row index and the row state, which is swapped in place when
 * the blame is updated so that selection and row identity survive.
 */
final class ItemRef {
    /**
     * Fixed for the row's life; only the state changes on update.
     */
    private final int index;
    /**
     * Null until a state is first set.
     */
    @Nullable
    private TreeItemState ref;

    ItemRef(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    @Nullable
    public TreeItemState getRef() {
        return this.ref;
    }

    public void setRef(@Nullable TreeItemState ref) {
        this.ref = ref;
    }

    @Override
    public String toString() {
        // e.g. "3:null" before any state is set.
        return this.index + ":" + this.ref;
    }
}
