/*
 * Overrides the adapter's onScrolled hook so that, when this StyledText scrolls, its fixed
 * direction becomes the active side of the owner's side-by-side view.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;

class ChangeDirectionAction extends StyledTextAdapter {
    final ComparisonSide direction;
    final DiffPanel owner;

    ChangeDirectionAction(DiffPanel owner, StyledText side, ComparisonSide direction) {
        super(side);
        this.owner = owner;
        this.direction = direction;
    }

    @Override
    protected void onScrolled() {
        owner.sideBySideView.setActiveSide(direction);
    }
}
