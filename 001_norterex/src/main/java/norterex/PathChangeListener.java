/*
 * Check-box column that keeps a dialog's selectedRepositories in step with each row's check state:
 * checking adds the row's repository, unchecking removes it, and every change calls prepareAndShow
 * on the dialog. Sorting orders rows by whether they are marked.
 */
package norterex;

class PathChangeListener extends CheckBoxRenderer {

    /**
     * Handle to dialog.
     */
    final RepositorySearchDialog owner;

    /**
     * Constructor.
     *
     * @param owner Dialog to track.
     */
    PathChangeListener(RepositorySearchDialog owner) {

        super();
        this.owner = owner;

    }

    protected boolean isMarked(FoundRepository mx) {
        return this.owner.selectedRepositories.contains(mx);
    }

    protected void setMarked(FoundRepository mx, boolean selected) {

        if (selected) {
            this.owner.selectedRepositories.add(mx);
        } else {
            this.owner.selectedRepositories.remove(mx);
        }

        this.owner.prepareAndShow();

    }

    @Override
    public RowComparator getComparator() {
        // Rows must be FoundRepository instances, otherwise the casts throw ClassCastException.
        return (o1, o2, reverse) -> Comparators.applyDirection(Comparators.compareBooleans(
            this.isMarked((FoundRepository) o1), this.isMarked((FoundRepository) o2)), reverse);
    }

    @Override
    protected void setChecked(Object O, boolean checked) {
        this.setMarked((FoundRepository) O, checked);
    }

    @Override
    protected boolean isChecked(Object O) {
        return this.isMarked((FoundRepository) O);
    }
}
