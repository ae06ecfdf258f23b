/*
 * Report info for AssertionActionItem: always available, and labelled by that item's own
 * ReportInfo.
 */
package norterex;

class AssertionActionSource implements ReportInfo {
    final AssertionActionItem owner;

    AssertionActionSource(final AssertionActionItem owner) {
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
