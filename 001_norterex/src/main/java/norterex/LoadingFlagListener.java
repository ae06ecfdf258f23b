/*
 * Flag view of the presenter's loaded field, handed to graph refreshes. Requests to set the flag
 * are ignored.
 */
package norterex;

class LoadingFlagListener implements Flag {
    final LogChooserPresenter owner;

    LoadingFlagListener(final LogChooserPresenter owner) {
        this.owner = owner;
    }

    @Override
    public boolean isRaised() {
        synchronized (this) {
            return owner.loaded;
        }
    }

    @Override
    public void setRequested(final boolean b) {
        ;
    }
}
