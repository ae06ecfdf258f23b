/*
 * Choice field whose items are annotate revisions. Each item is labelled with the tooltip text
 * from the owning window's renderer, which it reaches through the document panel's owner.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class AnnotateRevisionLabels extends ChoiceField {

    AnnotateRevisionLabels(DocumentPanel documentPanel, String name, Composite parent) {
        super(name, parent);
        this.documentPanel = documentPanel;
    }

    @NotNull
    protected String getRevisionLabel(@NotNull AnnotateRevision revision) {
        String label = this.documentPanel.owner.renderer.getTooltip(revision);

        return label;
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object item) {
        // Every item must be an AnnotateRevision; any other type fails this cast.
        return this.getRevisionLabel((AnnotateRevision) item);
    }

    final DocumentPanel documentPanel;
}
