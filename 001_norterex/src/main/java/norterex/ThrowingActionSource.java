/*
 * Report info for ThrowingActionItem: always available, and labelled by that item's own
 * ReportInfo.
 */
package norterex;

class ThrowingActionSource implements ReportInfo {
    final ThrowingActionItem owner;

    ThrowingActionSource(final ThrowingActionItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getLabel() {
        return this.owner.source.getLabel();
    }
}
