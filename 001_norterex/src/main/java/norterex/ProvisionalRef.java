package norterex;

/**
 * Contains info about whether the ref is provisionally created or not.
 */
class ProvisionalRef {

    /**
     * Pairs a ref with its provisional flag; modified starts false and is the only mutable field.
     */
    final SubtreeEntry ref;
    final boolean provisional;
    boolean modified;

    public ProvisionalRef(SubtreeEntry ref, boolean provisional) {
        this.ref = ref;
        this.provisional = provisional;
    }

    @Override
    public String toString() {
        return ref + ";provisionary=" + provisional;
    }

}
