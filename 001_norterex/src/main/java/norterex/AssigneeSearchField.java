/*
 * Combo field that never shows its own label; the create dialog wraps it as the target-branch
 * chooser.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class AssigneeSearchField extends ComboField {

    AssigneeSearchField(CreateReviewPullRequestDialog dialog, String label, Composite parent) {
        super(label, parent);
    }

    @Override
    protected boolean showsLabel() {
        return false;
    }
}
