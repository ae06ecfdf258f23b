package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The annotate window's document panel: the revision chooser and the highlight choice above the
 * annotated file. The panel's context menu offers the actions on the rows under the selection.
 */
final class DocumentPanel extends FocusGroupPanel {
    final AnnotateWindow owner;
    /**
     * Empty until createControl runs; then it holds only the file view's text widget.
     */
    private Set controls = Collections.emptySet();

    DocumentPanel(@NotNull AnnotateWindow owner, @NotNull String name, @NotNull String title, @NotNull FocusGroup focusGroup) {
        this.owner = owner;
        // The owner is assigned before super, in case the super constructor calls createControl.
        super(name, title, focusGroup);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = WidgetFactory.createPanel(parent);
        final GridLayout panelLayout = new GridLayout(1, false);
        panelLayout.marginWidth = 0;
        panelLayout.marginHeight = 0;
        panel.setLayout(panelLayout);

        final Composite header = WidgetFactory.createPanel(panel);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final ChoiceField revisions = new AnnotateRevisionLabels(this, "Revision", header);
        // The chooser and the file view are stored in the owner's fields, where the owner's
        // actions read them.
        this.owner.revisionTable = revisions;
        final CommitPanelBuilder highlight = new CommitPanelBuilder(this.owner.renderer, "Revision");
        final ControlRows rows = new ControlRows();
        final Composite highlightPanel = highlight.createPanel(rows, header);
        final LayoutBuilder2 headerLayout = LayoutBuilder2.centered(header);
        headerLayout.addOhWithRows(rows, revisions.getModel());
        headerLayout.endRowDefault();
        headerLayout.addCentered(highlightPanel);

        final EditorFactory editors = this.owner.context.getListenerRegistry();
        // Passes fillMenu as the filler of the file view's context menu.
        this.owner.fileView = DetailsPanel.create(panel, this.owner.renderer, editors, highlight, this::fillMenu, editors.getModel(), this.owner.editorSettings, true);
        this.owner.fileView.getComposite().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // getControls reports only the text widget, not the header controls.
        this.controls = Collections.singleton(this.owner.fileView.getEditor().getTextWidget());
        return panel;
    }

    @Override
    protected Set getControls() {
        return this.controls;
    }

    /**
     * Commit and file actions for the row at the caret, then the copy actions for all given rows.
     */
    private void fillMenu(@NotNull MenuBuilder menu, @NotNull List rows) {
        // The caret row comes from the file view, apart from the rows passed in.
        final GraphRow row = this.owner.fileView.getSelectedRow();
        if (row != null) {
            menu.addIfPresent(this.owner.createOpenDiffAction(this.owner.repo, row, this.owner.lineSelection, this.owner.busyIndicator));
            menu.addIfPresent(this.owner.createShowFileAction(this.owner.repo, row));
            // The separator follows only the row actions, so no separator leads the menu when no
            // row is at the caret.
            menu.addSeparator();
        }
        if (!rows.isEmpty()) {
            menu.add(this.owner.createCopyIdAction(rows));
            menu.add(this.owner.createCopyDetailsAction(rows));
        }
    }
}
