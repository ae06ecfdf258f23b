/*
 * A SummaryWriter that replaces the text of the given SWT Label with each summary it writes.
 */
package norterex;

import org.eclipse.swt.widgets.Label;

class LabelTextBinding extends SummaryWriter {
    final Label label;

    LabelTextBinding(DiffPanel panel, Label label) {
        this.label = label;
    }

    @Override
    protected void writeSummary(String text) {
        label.setText(text);
    }
}
