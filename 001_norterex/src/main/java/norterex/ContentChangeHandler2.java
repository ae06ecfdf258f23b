package norterex;

class ContentChangeHandler2 implements ContentChangeListener {
    final LogChooserPresenter owner;

    ContentChangeHandler2(final LogChooserPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void contentChanged() {
        // Any content change in the log panel is passed on to the refresher's listeners.
        owner.refresher.notifyListeners();
    }
}
