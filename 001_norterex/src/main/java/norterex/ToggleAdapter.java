package norterex;

/**
 * Forwards toggle events to the target; the presenter argument is not kept.
 */
class ToggleAdapter implements ToggleListener {

    final ToggleTarget target;

    ToggleAdapter(CommitListPresenter presenter, ToggleTarget target) {
        this.target = target;
    }

    @Override
    public void setActive(boolean active) {
        target.refresh(active);
    }

    @Override
    public void deactivate() {
        target.deactivate();
    }
}
