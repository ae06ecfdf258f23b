/*
 * Report info that is always available and takes its label from the owner of its
 * ThrowNotNullParameterAction source.
 */
package norterex;

class NamedStatusSource implements ReportInfo {
    final ThrowNotNullParameterAction source;

    NamedStatusSource(final ThrowNotNullParameterAction source) {
        this.source = source;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getLabel() {
        return this.source.owner.getLabel();
    }
}
