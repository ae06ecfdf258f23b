/*
 * Builds a split pane with a markdown editor on one side and a read-only live preview on the
 * other. The editor sits in a middle panel together with a label whose tooltip shows markdown
 * syntax help. Every change in the editor re-renders the whole text through MarkdownRenderer into
 * the preview. createControl must run first, because the other methods use the editor it creates.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MarkdownEditorPanel
{
    private StyledText preview;
    private MultiLineTextField editor;

    public Control createControl(@NotNull Composite parent,
                                 @NotNull String initialText)
    {
        final SashComposite split
            = WidgetFactory.createContainer(parent);

        final Composite middle
            = WidgetFactory.createPanel(split);

        this.editor
            = new MultiLineTextField(initialText, true, 200, 100, middle);

        final Label tooltipLabel
            = TooltipPanel.createTooltipLabel(middle);

        // Help text for the tooltip: getLogger adds one line of sample syntax, and setIndex(1) or
        // setIndex(2) separate the lines, with 2 between groups. These are the same calls the
        // renderer makes for a line break and for a gap between blocks.
        final StyledTextBuilder helpBuilder = new StyledTextBuilder();
        helpBuilder.getLogger("*italic*, **bold**, ~~stroken~~, `code`");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("periods: ... or . . .");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("dashes: -- or ---");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("> quote (until empty line)");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("# title 1");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("## title 2");
        helpBuilder.setIndex(2);
        helpBuilder.getLogger("* item 1 (* + or -)");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("* item 2");
        helpBuilder.setIndex(2);
        helpBuilder.getLogger("1. ordered list item 1");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("2. ordered list item 2");
        helpBuilder.setIndex(2);
        helpBuilder.getLogger("@username to refer to a user");
        helpBuilder.setIndex(2);
        helpBuilder.getLogger("[linkname][1]");
        helpBuilder.setIndex(1);
        helpBuilder.getLogger("  [1]: http://linkURL");

        final Tooltip toolTip
            = new Tooltip(tooltipLabel);

        toolTip.setContent(helpBuilder);

        this.preview
            = new StyledText(split, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP
                | SWT.V_SCROLL);

        this.preview.setCaret(null); // Doesn't show the cursor
        Sizes.setMinimumSize(this.preview, new Point(200, 100));

        this.editor.finish();

        // Each change builds a fresh builder from the full text and replaces the preview content.
        // The top pixel is saved and restored so the preview keeps its scroll position instead of
        // jumping back to the top.
        this.editor.addListener(e -> {
            final StyledTextBuilder builder = new StyledTextBuilder();
            // With IDENTITY, each @user or issue reference reaches the preview as a pair whose
            // target is its own text.
            MarkdownRenderer.render(this.editor.getNonNullText(), builder,
                LinkCreator.IDENTITY);

            final int topPixel = this.preview.getTopPixel();
            builder.applyTo(this.preview);
            this.preview.setTopPixel(topPixel);
        });

        // The grid has no margins and fills the panel; the editor control, the help label and the
        // editor's header control are placed in it below.
        final GridBuilder builder = GridBuilder.forComposite(middle);
        builder.noMargins();
        builder.fillWidth();
        builder.fillHeight();
        builder.nextRow();

        builder.newRow();

        final MultiLineTextField editor = this.editor;
        builder.setWidthHint(50);
        builder.place(editor.getControl(), 0, 0);
        builder.place(tooltipLabel, 0, 2, Alignment.CENTER, Alignment.END);
        builder.place(editor.getHeaderControl(), 2, 0, 1, 3);

        return split;
    }

    public void setHandler(MnemonicAssigner handler)
    {
        this.editor.setHandler(handler);
    }

    public void registerEditor(CheckerRegistry registry, EditorChecker checker)
    {
        registry.registerCheckingEditor(this.editor, checker);
    }

    @Nullable public String getText()
    {
        return this.editor.getText();
    }

    /**
     * When text is set, the selection is collapsed at its end so the caret sits after the last
     * character; null text skips this.
     */
    public void setText(@Nullable String text)
    {
        this.editor.setText(text);

        if (text != null) {
            //noinspection DataFlowIssue
            final Text textWidget = this.editor.getTextWidget();
            textWidget.setSelection(textWidget.getText().length());
        }
    }

    public void focus()
    {
        this.editor.focus();
    }
}
