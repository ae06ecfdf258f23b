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
 * The annotate window's line-history panel: the versions of the document's selected line, newest
 * first, each with its revision.
 */
final class LineHistoryPanel extends FocusGroupPanel {
    final AnnotateWindow owner;
    /**
     * Empty until createControl has run; after that it holds only the history text widget.
     */
    private Set controls = Collections.emptySet();

    LineHistoryPanel(@NotNull AnnotateWindow owner, @NotNull String name, @NotNull String title, @NotNull FocusGroup focusGroup) {
        this.owner = owner;
        // The owner is assigned before super, in case the super constructor calls createControl.
        super(name, title, focusGroup);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = WidgetFactory.createPanel(parent);
        final GridLayout panelLayout = new GridLayout(1, false);
        // Zero margins let the history view fill the panel to its edges.
        panelLayout.marginWidth = 0;
        panelLayout.marginHeight = 0;
        panel.setLayout(panelLayout);

        final EditorFactory editors = this.owner.context.getListenerRegistry();
        // The view is kept on the owner, so the window reaches it directly; fillMenu supplies its
        // context menu.
        this.owner.historyView = BlameView.create(panel, this.owner.renderer, editors, this.owner.dateFormat, this::fillMenu, editors.getModel(), this.owner.editorSettings);
        this.owner.historyView.getComposite().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Only the text widget joins the focus group, not the surrounding panel.
        this.controls = Collections.singleton(this.owner.historyView.getEditor().getTextWidget());
        return panel;
    }

    @Override
    protected Set getControls() {
        return this.controls;
    }

    /**
     * The copy actions for the given history rows.
     */
    private void fillMenu(@NotNull MenuBuilder menu, @NotNull List rows) {
        // With no rows, the menu gets no copy actions at all.
        if (!rows.isEmpty()) {
            menu.add(this.owner.createCopyIdAction(rows));
            menu.add(this.owner.createCopyDetailsAction(rows));
        }
    }
}
