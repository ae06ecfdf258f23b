/*
 * Report info for ThrowNotNullReturnAction: always available, and labelled by that action's own
 * ReportInfo.
 */
package norterex;

class TestActionSource implements ReportInfo {
    final ThrowNotNullReturnAction owner;

    TestActionSource(final ThrowNotNullReturnAction owner) {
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
