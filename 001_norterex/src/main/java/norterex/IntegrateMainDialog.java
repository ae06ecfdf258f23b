/*
 * Dialog titled Integrate Main that shows a headline, a scrollable further-information text, a
 * shaded header listing the IntegrationSteps with the current one marked, and an OK button beside
 * a "Don't show again" checkbox. buildContent builds every part and lays them out on one grid. The
 * OK button's action reports the checkbox state to onConfirm and closes the dialog. dontShowButton
 * is set only inside buildContent, so focusFirstControl depends on buildContent having run first.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class IntegrateMainDialog extends BaseDialog {
    private final String headline;
    private final String message;
    final BooleanConsumer onConfirm;
    private final IntegrationSteps steps;
    private Button dontShowButton;

    public IntegrateMainDialog(@NotNull String title, @NotNull String message, @NotNull String text, @NotNull IntegrationSteps steps, @NotNull ShellScope shellScope, @NotNull BooleanConsumer onConfirm) {
        super(2144, title, shellScope);
        // The message argument becomes the headline, and the text argument becomes the
        // further-information text kept in the message field.
        this.headline = message;
        this.message = text;
        this.onConfirm = onConfirm;
        this.steps = steps;
        this.setTitle("Integrate Main");
    }

    @Override
    protected void buildContent(@NotNull Shell shell) {
        Composite container = WidgetFactory.createPanel(shell);
        // Creating the button panel also assigns dontShowButton.
        Control buttons = this.createButtons(container);
        Composite header = this.createHeader(container);
        IntCounter nextGroup = new IntCounter();
        Control message = this.createMessage(container);
        // The info text gets the headline label's preferred width as its width hint; createMessage
        // derives that width from the DPI factor and the monitor size.
        int textWithThird = Sizes.computePreferredSize(message).x;
        Control info = this.createInfoPanel(this.message, nextGroup, textWithThird, container);
        DialogMetrics pixels = DialogMetrics.getDefaults();
        Margins metrics = pixels.getScaledDialogInsets(container);
        int dpi = WidgetUtils.getDpiFactorOf(container);
        // The grid has five columns (left gap, preferred, spacing, fill, right gap) and seven rows
        // (top gap, row, spacing, growing row, gap, row, bottom gap). The gap above the buttons is
        // the tab width times the DPI factor, for example 8 at factor 2 gives 16.
        GridBuilder builder = GridBuilder.create(container);
        builder.addColumnGap(metrics.left);
        builder.addPreferredColumn();
        builder.addSpacingColumn();
        builder.addFillColumn();
        builder.addColumnGap(metrics.right);
        builder.addRowGap(metrics.top);
        builder.addRow();
        builder.addSpacingRow();
        builder.addGrowRow();
        builder.addRowGap(pixels.getTabWidth() * dpi);
        builder.addRow();
        builder.addRowGap(metrics.bottom);
        builder.placeSpanning(header, 0, 0, 4, 2);
        builder.place(message, 1, 3);
        builder.place(info, 3, 3);
        builder.placeSpanning(buttons, 5, 1, 1, 3);
    }

    @Override
    protected void focusFirstControl() {
        this.dontShowButton.setFocus();
    }

    private Composite createHeader(Composite parent) {
        Composite header = WidgetFactory.createPanel(parent);
        Color col = header.getDisplay().getSystemColor(25);
        ThemeUtils.setSkinClass("wizard", header);
        header.setBackground(col);
        // Draws the border line at the bottom and right edge of the header.
        header.addListener(9, (event) -> {
            Point size = header.getSize();
            Color borderColor = ThemeUtils.findColor("wizard.border", event.display);
            if (borderColor != null) {
                event.gc.setBackground(borderColor);
            }

            event.gc.fillRectangle(0, size.y - 2, size.x - 2, 1);
            event.gc.fillRectangle(size.x - 2, 0, 1, size.y - 1);
        });
        // Gaps come first on both axes, so the steps panel in cell 1,1 sits inside the left and
        // top insets, with a spacing column and a filling row after it.
        Margins metrics = DialogMetrics.getDefaults().getScaledDialogInsets(header);
        GridBuilder builder = GridBuilder.create(header);
        builder.addColumnGap(metrics.left);
        builder.addColumn();
        builder.addSpacingColumn();
        builder.addRowGap(metrics.top);
        builder.addRow();
        builder.addFillRow();
        builder.place(this.createStepsPanel(col, header), 1, 1);
        return header;
    }

    private Control createMessage(Composite parent) {
        Font font = DisplayManager.getDispatcher().getHeadlineFont();
        int dpiFactor = WidgetUtils.getDpiFactorOf(parent);
        // Width is 500 pixels times the DPI factor, raised to a third of the monitor width under
        // the parent shell's center when that is larger. At factor 1 on a 1920-pixel monitor it
        // becomes 640; at factor 2 it stays 1000. Without a parent shell the base width is kept.
        int width = 500 * dpiFactor;
        Composite shellParent = parent.getShell().getParent();
        if (shellParent != null) {
            Rectangle bounds = shellParent.getBounds();
            Point center = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
            Rectangle monitor = WidgetUtils.getMonitorBoundsAt(center, shellParent.getDisplay());
            width = Math.max(width, monitor.width / 3);
        }

        return ControlFactory.createPlainLabel(Localization.translateRequired(this.headline, ComponentKind.dialogHeadline, parent), font, width, parent);
    }

    @NotNull
    private Control createButtons(@NotNull Composite parent) {
        // dontShowButton holds the OK button, whose action reads the checkbox; it is registered
        // with ButtonKind.CANCEL and made the default button.
        ButtonPanel panel = new ButtonPanel(parent);
        Button dontShow = panel.addCheckBox("Don't show again");
        this.dontShowButton = panel.addButton(new DontShowAgainListener(this, UiStrings.okLabel(), dontShow), ButtonKind.CANCEL);
        this.setDefaultButton(this.dontShowButton);
        Control control = panel.buildPanel();
        return control;
    }

    @NotNull
    private Control createInfoPanel(String text, IntCounter group, int maxWidthHint, Composite parent) {
        String translated = Localization.translateRequired(text, ComponentKind.dialogFutherInformation, parent);
        Font font = DisplayManager.getDispatcher().getTextFont();
        // The scrolled composite never requests more than half the display, so a long text is cut
        // to that size and has to be scrolled.
        ScrolledComposite scrollable = new LimitedScrolledComposite(this, parent, 768);
        scrollable.setExpandHorizontal(true);
        scrollable.setExpandVertical(true);
        Control control = ControlFactory.createControl(translated, font, maxWidthHint, group, scrollable);
        scrollable.setContent(control);
        // The first minimum size is the content's unconstrained size; the listener below replaces
        // it with the size at the current client-area width.
        scrollable.setMinSize(control.computeSize(-1, -1));
        Sizes.setupScrolling(scrollable);
        // Recomputing at the visible width lets the text wrap to it, and the height of the wrapped
        // text becomes the vertical scroll range.
        scrollable.addListener(11, (event) -> {
            scrollable.setMinSize(control.computeSize(scrollable.getClientArea().width, -1));
        });
        return scrollable;
    }

    private Control createStepsPanel(Color background, Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        panel.setBackground(background);
        ThemeUtils.setSkinClass("inherit", panel);
        LayoutBuilder builder = LayoutBuilder.create(panel);
        Label label = WidgetFactory.createTextLabel("Steps", panel);
        label.setFont(DisplayManager.getDispatcher().getHeadlineFont());
        label.setBackground(background);
        builder.add(label);
        builder.addSpace(4);
        // Each step gets 2 units of space above it, after the 4 below the title, and shows the
        // selected icon only when its state is current.
        List entries = this.steps.getSteps();
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            Step entry = (Step) iterator.next();
            StepState state = entry.getState();
            builder.addSpace(2);
            CLabel item = new CLabel(panel, 16384);
            item.setFont(DisplayManager.getDispatcher().getTextFont());
            item.setBackground(background);
            ThemeUtils.setSkinClass("inherit", item);
            item.setText(MnemonicText.escape(entry.getText()));
            item.setImage(state == StepState.current ? Icons.getWizardStepSelected() : Icons.getWizardStepUnselected());
            builder.add(item);
        }

        return panel;
    }
}
