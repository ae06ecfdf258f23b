/*
 * Forwards log panel content changes to the presenter's anchor tracker, which then notifies its
 * listeners.
 */
package norterex;

class LogChooserContentListener implements ContentChangeListener {
    final LogChooserPresenter owner;

    LogChooserContentListener(final LogChooserPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void contentChanged() {
        owner.refresher.notifyListeners();
    }
}
