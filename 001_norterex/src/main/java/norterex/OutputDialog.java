package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog which displays a long output of messages with custom formatting and incorporated menu. The only supported control of
 * dialog buttons is whether or not to display the &quot;Don't show again for xyz warnings&quot; button.
 */
public final class OutputDialog extends BaseDialog
{
    private final MessageIcon icon;
    private final String message;
    @Nullable
    private final LocalizableString detail;
    private final boolean markup;
    @Nullable
    private final TextConfigurer configurer;
    @Nullable
    private final OptionStore store;
    private final Set suppressKeys;
    private final Preferences options;

    private static final IntegerProperty maxCharsOption = new DetailsMaxCharsOption();

    private static final IntegerProperty maxLinesOption = new DetailsMaxLinesOption();

    /**
     * Creates a styled text widget suitable for showing a scrollable output. The word wrap setting is restored from the options
     * and a context menu is attached.
     *
     * @param factor DPI factor of the parent shell.
     * @param options instance of Preferences to store options to.
     * @param parent parent composite.
     * @param configurer configurer for the text content.
     * @return the created StyledText.
     */
    @NotNull
    public static StyledText createOutputText(int factor, Preferences options, Composite parent, Consumer<StyledText> configurer)
    {
        final StyledText result = WidgetFactory.createStyledText(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        result.setFont(DisplayManager.getDispatcher().getOutputFont());
        // The configurer fills the text before measuring, so the preferred size reflects the
        // actual content.
        configurer.accept(result);
        final Point size = Sizes.getPreferredSize(result);
        // Caps the preferred size so long output scrolls instead of growing the dialog; at factor
        // 2 the widget is at most 1400 by 600 pixels.
        final Point newSize = new Point(Math.min(700 * factor, size.x), Math.min(300 * factor, size.y));
        Sizes.setPreferredSize(result, newSize);
        // Word wrap is restored here from "output.wordWrap", defaulting to off when the option was
        // never stored.
        attachMenu(result, options);
        return result;
    }

    /**
     * Creates a dialog which displays a long output of messages with custom formatting.
     *
     * @param icon dialog icon.
     * @param caption title for the dialog.
     * @param message message text displayed above the details.
     * @param detail text to be displayed as details.
     * @param markupDetail Value of argument <code>detail</code> is coded as little formatting markup.
     * @param configurer configurer for the text content.
     * @param store Provides option for whether to suppress repeated warnings. If <code>null</code>, no such control will be provided.
     * @param suppressKeys Keys by which to control whether repeated warnings are suppressed by <code>store</code>. Will be ignored if
     * <code>store</code> is <code>null</code>.
     * @param uiState Current UI state.
     * @param shellScope Shell scope which specifies a parent window for this dialog.
     */
    public OutputDialog(@NotNull MessageIcon icon, String caption, String message, @Nullable LocalizableString detail, boolean markupDetail, @Nullable TextConfigurer configurer, @Nullable OptionStore store, @NotNull Set suppressKeys, @NotNull UiState uiState, @NotNull ShellScope shellScope)
    {

        // SWT style bits of the dialog shell
        super(268437616, "sgOutput", shellScope); //$NON-NLS-1$

        // Runs before any field is assigned, so it must not depend on this dialog's state.
        updateUniqueItem(ComponentKind.windowTitle, ListenerChange.remove);

        this.detail = detail;
        this.markup = markupDetail;
        this.configurer = configurer;
        this.store = store;
        this.icon = icon;
        this.message = message;
        this.suppressKeys = suppressKeys;
        // Word wrap choices made in the output menu are stored into this Preferences instance.
        this.options = uiState.getTreeState();

        setTitle(caption);

        // A placer is only registered when there is configured output text, since only then is the
        // dialog a resizable output view.
        if (configurer != null) {
            setPlacer("output", uiState.getColumnLayout().getFirst()); //$NON-NLS-1$
        }
    }

    @Override
    protected void buildContent(@NotNull Shell parent)
    {
        final Composite root = WidgetFactory.createPanel(parent);
        final Control content = createContent(root);
        final ButtonPanel buttonPanel = new ButtonPanel(root);
        if (store != null) {
            // The button wording depends on the key count; with zero keys it reads "these 0
            // warnings".
            final int nb = suppressKeys.size();
            StringBuilder btext = new StringBuilder().append("Don't show again for ");
            if (nb == 1) {
                btext.append("this warning");
            } else {
                btext.append("these ");
                btext.append(nb);
                btext.append(" warnings");
            }
            final Button suppress = buttonPanel.addCheckBox(btext.toString());
            MnemonicAssigner.createChild().addButton(suppress);
            // Every key receives the same flag, so toggling affects all the listed warnings
            // together; the listener reads the button state at the moment of each click.
            suppress.addListener(SWT.Selection, event -> {
                for (Iterator ignored = suppressKeys.iterator(); ignored.hasNext(); ) {
                    final String key = (String)ignored.next();
                    store.setFlag(key, suppress.getSelection());
                }
            });
        }
        // The close button is the default and is registered as CANCEL, so Escape and Enter both
        // close the dialog.
        this.setDefaultButton(buttonPanel.addButton(new CloseAction2(this, UiStrings.closeLabel(), -1), ButtonKind.CANCEL));
        SimpleLayoutDialog.layoutControls(content, buttonPanel.buildPanel(), root);
    }

    @NotNull
    private Control createContent(@NotNull Composite parent)
    {
        final int factor = WidgetUtils.getDpiFactorOf(parent);
        final Composite root = WidgetFactory.createPanel(parent);
        final Control iconControl = icon.createControl(root);
        final Control messageControl = ControlFactory.createFormattedLabel(message, DisplayManager.getDispatcher().getMessageFont(), root);
        Control detailLabel = null;
        String longText = null;
        if (detail != null) {
            // Markup detail is taken raw so the formatted label can parse it; otherwise the
            // localized plain text is shown.
            final String detailText = markup ? detail.getValue() : detail.localize(ComponentKind.label, parent);
            // Long details move into the scrollable output and a short pointer label takes their
            // place.
            if (isLong(detailText)) {
                longText = detailText;
                detailLabel = ControlFactory.createLabel("The command output below contains more details on the problem.", DisplayManager.getDispatcher().getDetailFont(), 700 * factor, root);
            } else if (markup) {
                detailLabel = ControlFactory.createLabelWithOptions(detailText, DisplayManager.getDispatcher().getDetailFont(), 700 * factor, root, new UrlLinkAction());
            } else {
                detailLabel = ControlFactory.createPlainLabel(detailText, DisplayManager.getDispatcher().getDetailFont(), 700 * factor, root);
            }
        }
        Control output = null;
        // The output widget exists when there is configured output, long detail text, or both.
        if (configurer != null || longText != null) {
            final String finalLongText = longText;
            output = createOutputText(factor, options, root, (StyledText sp) -> {
                if (configurer != null) {
                    configurer.configure(sp);
                }
                if (finalLongText != null) {
                    // With both present, a blank line separates configured output from the
                    // appended details.
                    if (configurer != null) {
                        sp.append("\n\n"); //$NON-NLS-1$
                    }
                    sp.append(finalLongText);
                }
            });
        }
        final GridBuilder builder = GridBuilder.create(root);
        builder.addFixedColumn();
        builder.addGapColumn();
        builder.addFillColumn();
        // With a detail label, the icon spans three rows (message, gap, detail) and is vertically
        // centered beside them.
        if (detailLabel != null) {
            final int y = builder.addRow();
            builder.addGapRow();
            final int detailRow = builder.addDetailRow();
            builder.placeSpanningAligned(iconControl, y, 0, 3, 1, Alignment.BEGIN, Alignment.CENTER);
            builder.placeAligned(messageControl, y, 2, Alignment.BEGIN, Alignment.BEGIN);
            builder.place(detailLabel, detailRow, 2);
        } else {
            builder.place(iconControl, builder.addRow(), 0);
            builder.placeAligned(messageControl, builder.currentRow(), 2, Alignment.FILL, Alignment.BEGIN);
        }
        if (output != null) {
            builder.addGapRow();
            // The output spans all three columns so it uses the full dialog width below the
            // message.
            builder.placeSpanning(output, builder.addFillRow(), 0, 1, 3);
        }
        return root;
    }

    private static void attachMenu(StyledText text, Preferences options)
    {
        text.setWordWrap(options.getBoolean("output.wordWrap", false)); //$NON-NLS-1$
        final OutputTextMenu handler = new OutputTextMenu(text, BrowserHyperlinkHandler.LINK_ACTION, text, options);
        handler.attach(text);
    }

    /**
     * Text counts as long if it exceeds the character limit, or if it has more than twice the
     * configured line limit; with the default of 3 that is over 6 lines.
     */
    private static boolean isLong(String text)
    {
        final int maxChars = maxCharsOption.getValue();
        if (text.length() > maxChars) {
            return true;
        }
        // The character check comes first, so very long text is never split into lines.
        final List lines = StringUtils.splitLines(text, true);
        final int maxLines = maxLinesOption.getValue() * 2;
        return lines.size() > maxLines;
    }
}
