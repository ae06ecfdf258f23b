package norterex;

/**
 * Answer of the "mark as resolved" question: the resolution is applied and added to the Index, or
 * applied only; cancel does nothing.
 */
final class MarkResolvedHandler extends AbstractOptionListener {
    final ConflictResolveAction2 owner;
    final EntryCollection entries;

    MarkResolvedHandler(ConflictResolveAction2 owner, EntryCollection entries) {
        this.owner = owner;
        this.entries = entries;
    }

    @Override
    protected void resetCache() {
        // Confirming passes true, so the resolution is also added to the Index.
        this.owner.applyResolution(true, this.entries);
    }

    @Override
    protected void onCancel() {
        // This answer still applies the resolution, only without adding it to the Index.
        this.owner.applyResolution(false, this.entries);
    }
}
