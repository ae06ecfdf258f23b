/*
 * Report info that is always available and takes its label from the source of the owning
 * ThrowVisibleExceptionAction.
 */
package norterex;

class DelegatingFilter implements ReportInfo {
	final ThrowVisibleExceptionAction outer;

	DelegatingFilter(ThrowVisibleExceptionAction outer) {
		this.outer = outer;
	}
	@Override
	public boolean isAvailable() {
		return true;
	}
	@Override
	public String getLabel() {
		return outer.source.getLabel();
	}
}
