package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for message dialogs.
 */
public abstract class MessageDialog extends BaseDialog {

  /**
   * Also used by MessageIcon to log a missing application image.
   */
  @SuppressWarnings("hiding")
  static final Logger2 log = Log.getLogger("q.messageDialog");

  public static final MessageIcon errorType = new MessageIcon("error",
      Icons.getError(), Icons.getError());

  public static final MessageIcon infoType = new MessageIcon("info",
      Icons.getInfo(), null);

  public static final MessageIcon questionType = new MessageIcon(
      "question", Icons.getQuestion(), null);

  public static final MessageIcon successType = new MessageIcon("success",
      Icons.getSuccess(), null);

  public static final MessageIcon warningType = new MessageIcon(
      "warning", Icons.getWarning(), Icons.getWarning());


  /**
   * Once set it stays set for the process; every later dialog constructed without an id throws.
   */
  private static boolean idRequired;

  public static boolean isIdRequired() {
    return idRequired;
  }

  /**
   * Requests a validation for dialogs to need an ID.
   */
  public static void prepareAndShow() {
    idRequired = true;
  }

  private final Set hiddenSections;

  private final MessageIcon type;

  private final String message;

  private final String detail;

  private DialogOptions actionHandler;

  private StateStore actionType;

  private boolean scrollable;

  /**
   * Creates the dialog with a type icon and the main message as well as a detail message.
   * The order of parameters follows the order in which the three parts are placed horizontally (from left to right)
   * and vertically (from top to bottom).
   *
   * @param type the icon type
   * @param title the title of the dialog
   * @param message the main message
   * @param detail the detailed message
   * @param anEnsurer the shell scope
   */
  protected MessageDialog(
      @NotNull MessageIcon type, @Nullable String anId,
      @NotNull String title, @NotNull String message,
      @Nullable String detail, @NotNull ShellScope anEnsurer)
  {
    // The debug bit 16 is added to the default shell style only in debug builds.
    this(0x860 | (DebugFlags.isDebugBuild ? 16 : 0), type, anId,
        title, message, detail, anEnsurer);
  }

  /**
   * Creates a message dialog with the given shell style.
   *
   * @param aFlag the shell style
   * @param type the icon type
   * @param title the title of the dialog
   * @param message the main message
   * @param detail the detailed message
   * @param aProxy the shell scope
   */
  protected MessageDialog(int aFlag,
      @NotNull MessageIcon type, @Nullable String anId,
      @NotNull String title, @NotNull String message,
      @Nullable String detail, @NotNull ShellScope aProxy)
  {
    this(true, aFlag, type, anId,
        title, message, detail, aProxy, true, Set.of());
  }

  /**
   * Generic constructor for a message dialog to be extended in subclasses.
   *
   * @param disallowCustomLayout whether a given id is used as the window key
   * @param aFlag the shell style
   * @param type the icon type
   * @param title the title of the dialog
   * @param message the main message
   * @param detail the detailed message
   * @param anEnsurer the shell scope
   * @param verifyContent whether title, message and hidden sections are checked
   * @param hiddenSections the sections that are not translated
   */
  protected MessageDialog(boolean disallowCustomLayout, int aFlag,
      @NotNull MessageIcon type, @Nullable String anId,
      @NotNull String title, @NotNull String message,
      @Nullable String detail, @NotNull ShellScope anEnsurer, boolean verifyContent,
      Set hiddenSections)
  {
    // The 0x10000000 bit is always added to whatever style the caller passes.
    super(aFlag | 0x10000000, typeName(type), anEnsurer);
    scrollable = true;
    // These text rules are checked only when both the caller and the update-check flag ask for it;
    // hidden sections may only be the headline or the detail text.
    if (verifyContent && DebugFlags.updateCheckEnabled) {
      Assertions.assertTrue(!title.endsWith("."), "Title must not end with .: " + title);
      Assertions.assertTrue(message.endsWith(".") || message.endsWith("!") || message.endsWith("?"),
          "Message needs to end with '.!?': " + message);
      for (Iterator iter = hiddenSections.iterator(); iter.hasNext();) {
        ComponentKind kind = (ComponentKind) iter.next();
        Assertions.assertTrue(kind == ComponentKind.dialogHeadline || kind == ComponentKind.dialogFutherInformation);
      }
    }
    this.type = type;
    this.message = message;
    this.detail = detail;
    // Copied so later changes to the caller's set do not change which sections skip translation.
    this.hiddenSections = Set.copyOf(hiddenSections);
    // Checked after the fields are set but before the shell is used, so a missing id fails
    // construction early.
    if (idRequired && anId == null) {
      throw new LocalizedException("null-id" + ": " + title);
    }
    log.info("dialog" + "\n" + " title   : " + title + "\n" + " main msg: " + message + "\n" + " info msg: " + detail);
    Shell aShell = getShell();
    // Only dialogs with an id and without a custom layout get a window key; all others are marked
    // as ignored and drop the window title item.
    if (anId != null && disallowCustomLayout) {
      aShell.setData("norterex.wndKey", ComponentKind.dialog.getCode() + StringUtils.capitalize(anId));
      updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.add);
      updateUniqueItem(ComponentKind.dialogFutherInformation, ListenerChange.add);
      updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.add);
      updateUniqueItem(ComponentKind.checkbox, ListenerChange.add);
    } else {
      aShell.setData("norterex.wndIgnore", "");
      updateUniqueItem(ComponentKind.windowTitle, ListenerChange.remove);
    }
    setTitle(title);
  }

  /**
   * Creates the steering buttons to be used at the bottom of the dialog.
   *
   * @param aParent the button panel to add them to
   * @param mnemonics a helper registering the buttons
   * @return the default button or null if there is none to set later
   */
  @Nullable
  protected abstract Button createActionButton(@NotNull ButtonPanel aParent,
      @NotNull MnemonicAssigner mnemonics);

  /**
   * Creates the dialog content consisting of the icon, message and action buttons.
   */
  @SuppressWarnings({ "boxing" })
  @Override
  protected void buildContent(@NotNull Shell aShell) {
    MnemonicAssigner mnemonics = MnemonicAssigner.create();
    Composite base = WidgetFactory.createPanel(aShell);
    // Buttons and icon are created first because their minimum widths set the message width hint.
    Control buttons = createButtons(mnemonics, base);
    Control icon = type.createControl(base);

    DialogMetrics dimensions = DialogMetrics.getDefaults();
    Margins insets = dimensions.getScaledDialogInsets(base);
    int factor = WidgetUtils.getDpiFactorOf(base);

    int wHint = computeMessageWidth(buttons, icon, dimensions.getPadding() * factor);
    Control infoArea = createInfoArea(base, wHint, mnemonics);

    // Mnemonics are assigned only after both the buttons and the info area have registered their
    // controls.
    mnemonics.assign();

    // Rows: inset, icon and message, gap, buttons, inset; columns: inset, icon, gap, message,
    // inset. The two layouts differ only in the button cell: on macOS it sits below the message,
    // elsewhere it spans the icon, gap and message columns.
    if (Platform2.isMacOs()) {
      GridBuilder grid = GridBuilder.of(base);
      grid.addFixedRow(insets.top);
      grid.addFillRow();
      grid.addGap();
      grid.addPreferredRow();
      grid.addFixedRow(insets.bottom);
      grid.addFixedColumn(insets.left);
      grid.addPreferredColumn();
      grid.addFixedColumn(dimensions.getTabWidth() * factor);
      grid.addFillColumn();
      grid.addFixedColumn(insets.right);
      grid.add(icon, 1, 1, 1, 1, Alignment.BEGIN, Alignment.FILL);
      grid.add(infoArea, 1, 3);
      grid.add(buttons, 3, 3);
    } else {
      GridBuilder grid = GridBuilder.of(base);
      grid.addFixedRow(insets.top);
      grid.addFillRow();
      grid.addGap();
      grid.addPreferredRow();
      grid.addFixedRow(insets.bottom);
      grid.addFixedColumn(insets.left);
      grid.addPreferredColumn();
      grid.addFixedColumn(dimensions.getTabWidth() * factor);
      grid.addFillColumn();
      grid.addFixedColumn(insets.right);
      grid.add(icon, 1, 1, 1, 1, Alignment.BEGIN, Alignment.FILL);
      grid.add(infoArea, 1, 3);
      grid.add(buttons, 3, 1, 1, 3);
    }

    // Primary modifier plus key code 67 runs the action that copies the dialog text.
    ShortcutDispatcher.register(new ActivateControlAction(this, buttons),
        ControlLayout.of(ShortcutKeys.primaryModifier, 67), aShell);
  }

  /**
   * Focuses the default button of the dialog.
   */
  @Override
  protected void focusFirstControl() {
    // The default button gets focus when one was set; otherwise the base class chooses.
    Shell aShell = getShell();
    Button defaultButton = aShell.getDefaultButton();
    if (defaultButton != null) {
      defaultButton.setFocus();
    } else {
      super.focusFirstControl();
    }
  }

  public void setActionHandlers(
      @NotNull DialogOptions options, @NotNull StateStore type)
  {
    actionHandler = options;
    actionType = type;
  }

  protected final Button createNamedButton(String actionId, int modelId, ButtonKind anAlignment,
      ButtonPanel aParent, @Nullable MnemonicAssigner mnemonics)
  {
    return createButton(new CloseAction2(this, actionId, modelId), anAlignment, aParent, mnemonics);
  }

  protected final Button createButton(Action anAction, ButtonKind anAlignment,
      ButtonPanel aParent, @Nullable MnemonicAssigner mnemonics)
  {
    Button result = aParent.addButton(anAction, anAlignment);
    if (mnemonics != null)
      mnemonics.addButton(result);
    return result;
  }

  /**
   * Creates the info area.
   */
  protected Control createInfoArea(Composite base, int wHint, MnemonicAssigner mnemonics) {
    // Without detail text the info area is just the message label, with no extra panel.
    if (detail == null) {
      return createMessageArea(base);
    }
    Composite panel = WidgetFactory.createPanel(base);

    IntCounter aText = new IntCounter();
    
    Control message = createMessageArea(panel);
    // The detail text is at least as wide as the message so both columns line up.
    int mHint = Math.max(wHint, Sizes.getPreferredSize(message).x);
    Control detailControl = createScrollableText(detail, aText, mHint, panel);

    // The counter is filled by createScrollableText, so it must run before the layout is built.
    LayoutBuilder layout = LayoutBuilder.of(aText.getValue(), panel);
    layout.add(message);
    layout.build();
    layout.addTrailing(detailControl);

    return panel;
  }

  /**
   * Creates the scrollable text area holding the detailed information.
   */
  protected Control createScrollableText(String detail, IntCounter aText, int wHint,
      Composite parent)
  {
    // Hidden sections are shown as given; all other detail text must have a translation.
    String text = hiddenSections.contains(ComponentKind.dialogFutherInformation) ?
        detail :
        Localization.translateRequired(detail, ComponentKind.dialogFutherInformation, parent);

    Font font = DisplayManager.getDispatcher().getScrollableFont();
    // When scrolling is turned off, a plain wrapping label is used and no scroll handling is set
    // up.
    if (!scrollable) {
      Label label = new Label(parent, SWT.WRAP);
      label.setFont(font);
      label.setText(text);
      return label;
    }
    ScrolledComposite scrolled = new BoundedScrolledComposite(this, parent, SWT.V_SCROLL | SWT.H_SCROLL);
    scrolled.setExpandHorizontal(true);
    scrolled.setExpandVertical(true);

    Control content;
    // Text with action handlers is used only when both handler and type were set through
    // setActionHandlers before the content is built.
    if (actionHandler != null && actionType != null) {
      content = ControlFactory.createTextControl(
          text, font, wHint, aText, scrolled, actionHandler, actionType);
    } else {
      content = ControlFactory.createControl(
          text, font, wHint, aText, scrolled);
    }

    scrolled.setContent(content);
    // The first minimum size uses the natural size; the resize listener below later ties the width
    // to the client area so the text wraps.
    scrolled.setMinSize(content.computeSize(-1, -1));

    Sizes.configureScrolling(scrolled);
      GC aGC = new GC(scrolled);
      try {
        aGC.setFont(font);
        // One scroll step is one line of the scroll font, and one page is ten lines.
        int heightHint = aGC.getFontMetrics().getHeight();
        ScrollBar aBar = scrolled.getVerticalBar();
        aBar.setIncrement(heightHint);
        aBar.setPageIncrement(heightHint * 10);
      } finally {
        // The GC is disposed even when reading metrics fails, because it holds a native resource.
        aGC.dispose();
      }
    scrolled.addListener(SWT.Resize, _ -> {
        scrolled.setMinSize(content.computeSize(scrolled.getClientArea().width, -1));
    });
    return scrolled;
  }

  /**
   * Creates the upper part of the dialog consisting of the main message.
   */
  protected Control createMessageArea(Composite base) {
    // The compact font is used only for short dialogs without detail text on systems other than
    // macOS.
    Font font = (Platform2.isMacOs() || detail != null) ?
        DisplayManager.getDispatcher().getDefaultFont() :
        DisplayManager.getDispatcher().getCompactFont();
    int wHint = 250;
    // Long messages without detail text get a wider base, for example 500 px times the DPI factor
    // instead of 250.
    if (detail == null && message.length() > 80) {
      wHint = 500;
    }
    wHint *= WidgetUtils.getDpiFactorOf(base);
    Composite parent = base.getShell().getParent();
    if (parent != null) {
      Rectangle bounds = parent.getBounds();
      Point hintPoint = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
      bounds = WidgetUtils.getMonitorBoundsAt(hintPoint, parent.getDisplay());
      // With a parent shell the width is at least a third of the monitor under the parent's
      // centre, for example 640 px on a 1920 px monitor.
      wHint = Math.max(wHint, bounds.width / 3);
    }

    String text = hiddenSections.contains(ComponentKind.dialogHeadline) ?
        message :
        Localization.translateRequired(message, ComponentKind.dialogHeadline, base);

    return ControlFactory.createPlainLabel(text, font, wHint, base);
  }

  /**
   * Copies the text of the dialog to the system clipboard.
   */
  void copyText(Control control) {
    String divi = "---------------------------" + "\n";
    StringBuilder buf = new StringBuilder();

    buf.append(divi);
    buf.append(getTitle()).append("\n");
    buf.append(divi);
    buf.append(message).append("\n");
    if (detail != null) {
      buf.append(divi);
      buf.append(detail).append("\n");
    }
    List items = collectTexts(control);
    if (items.size() > 0) {
      buf.append(divi);
      // The flag is set after the first item, so only the items after it are preceded by two
      // spaces.
      boolean first = false;
      for (Iterator iter = items.iterator(); iter.hasNext();) {
        String item = (String) iter.next();
        if (first)
          buf.append("  ");
        else
          first = true;
        buf.append(item);
      }
      buf.append("\n");
    }
    buf.append(divi);

    DisplayManager.copyToClipboard(buf.toString());
  }

  /**
   * Collects the texts of the visible labels and buttons, ordered by their horizontal position.
   */
  private List collectTexts(Control control) {
    // Anything that is not a Composite contributes no texts.
    if (control instanceof Composite) {
      Button defButton = getShell().getDefaultButton();
      Composite composite = (Composite) control;
      Control[] kids = composite.getChildren();
      List texts = new ArrayList();
      for (int i = 0; i < kids.length; i++) {
        String s = null;
        Control kid = kids[i];
        if (!kid.getVisible()) {
          continue;
        }
        if (kid instanceof Label) {
          s = "\"";
          s += ((Label) kid).getText();
          s += "\"";
        } else if ((kid instanceof Button)) {
          Button button = (Button) kid;
          int style = button.getStyle();
          s = button.getText();
          if ((style & SWT.CHECK) != 0) {
            s = "[" +
                (button.getSelection() ? "x" : " ") +
                "] " + s;
          } else if ((style & SWT.RADIO) != 0) {
            s = "(" +
                (button.getSelection() ? "x" : " ") +
                ") " + s;
          } else {
            // Push buttons appear as [Text], and the default button is wrapped twice as [[Text]].
            s = "[" + s + "]";
            if (button == defButton)
              s = "[" + s + "]";
          }
        } else {
          continue;
        }
        Rectangle bounds = kid.getBounds();
        // Items are sorted by their horizontal centre, so the copied text follows their order on
        // screen from left to right.
        int x = bounds.x + bounds.width / 2;
        texts.add(new Pair(Integer.valueOf(x), s));
      }
      Collections.sort(texts, new PositionComparator(this));
      return (List) CollectionUtils.transformInto(texts, new Function<Pair, String>() {
          @Override
          public String apply(Pair elem) {
            return (String) elem.second;
          }
        }, new ArrayList(texts.size()));
    }
    return Collections.emptyList();
  }

  /**
   * Computes the width hint for the message area.
   */
  private int computeMessageWidth(Control buttons, Control icon, int gap) {
    int wHint2 = Sizes.getMinimumSize(buttons).x;
    int wHint3 = Sizes.getMinimumSize(icon).x;
    int dpiFactor = WidgetUtils.getDpiFactorOf(buttons);
    int minWidth = 250 * dpiFactor;
    // The message fills the button row width minus icon and gap, but never less than 250 px times
    // the DPI factor.
    return Math.max(minWidth, wHint2 - wHint3 - gap);
  }

  private Control createButtons(MnemonicAssigner mnemonics, Composite base) {
    ButtonPanel aParent = new ButtonPanel(base);
    Button defaultButton = createActionButton(aParent, mnemonics);
    if (defaultButton != null) {
      setDefaultButton(defaultButton);
    }

    Control controls = aParent.buildPanel();
    return controls;
  }

  private static String typeName(MessageIcon type) {
    if (type == warningType) {
      return "warning";
    } else if (type == infoType) {
      return "info";
    } else if (type == errorType) {
      return "error";
    } else if (type == questionType) {
      return "question";
    } else if (type == successType) {
      // Success dialogs use the same name as question dialogs.
      return "question";
    } else {
      // Only the five shared constants are accepted; any other icon instance throws.
      throw new BugException();
    }
  }
}
