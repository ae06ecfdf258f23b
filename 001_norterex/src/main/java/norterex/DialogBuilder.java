/*
 * Builds a one-row dialog strip inside a new panel. Each add method creates a widget on that panel
 * and wraps it in a handle that the caller keeps for later updates. It then passes the widget to
 * addControl, which appends it to the shared layout. The constructor emits leading frame spacing
 * and finishComposite emits trailing spacing, so finishComposite belongs after the last add.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogBuilder {
	private final LayoutBuilder2 layout;
	private final Composite composite;
	/**
	 * Set once the first control is placed. Before that no separator is emitted, so the strip
	 * never starts with one.
	 */
	private boolean hasItems;

  public static ProgressView createBuilder(Composite parent) {
		return new RangeProgressBar(parent);
	}

  /**
   * On macOS the dispatcher's font is set directly on the control; on other platforms the
   * dispatcher applies it itself.
   */
  public static void applyFont(Control c) {
    if (Platform2.isMacOs()) {
      c.setFont(DisplayManager.getDispatcher().getFont());
    } else {
      DisplayManager.getDispatcher().applyFont(c);
    }
  }

	public DialogBuilder(@NotNull Composite client) {
		this.composite = WidgetFactory.createPanel(client);
		this.layout = LayoutBuilder2.filledWithIndent(20, this.composite);

		// Add in some leading spacing:
		layout.getColumnCount(DialogMetrics.getDefaults().getFrameInsets().left);
	}

  /**
   * Sets the font of the builder's panel.
   */
  public void applyFont(@NotNull Font font) {
    composite.setFont(font);
  }

  @NotNull
  public Composite getComposite() {
    return composite;
  }

	@NotNull
  public Control finishComposite() {
		// Add in some trailing spacing:
		layout.getColumnCount(DialogMetrics.getDefaults().getFrameInsets().right);

		return composite;
	}

  @NotNull
  public TextHandle addText(String text) {
		return addText(text, true);
	}

  @NotNull
  public TextHandle addText(String text, boolean multiline) {
    StatusLabelUpdater su = new StatusLabelUpdater(text, composite);
		addControl(su.getControl(), true, multiline, 0, 0);
		return su;
	}

  @NotNull
  public LabelHandle addLabel(String text) {
		return addLabel(text, (String) null);
	}

  @NotNull
  public LabelHandle addLabel(String text, @Nullable String value) {
    LabelHandle handle = LabelBuilder.create(text, false, composite);
		handle.setValue(value);
		addControl(handle.getControl(), false, true, 0, 0);
		return handle;
	}

  @NotNull
  public LabelHandle addLabel(String text, Image image) {
    LabelBuilder handle = LabelBuilder.create(text, image, composite);
		handle.setValue("");
		addControl(handle.getControl(), false, true, 0, 0);
		return handle;
	}

  @NotNull
  public LinkHandle addLink(@NotNull String text, @NotNull Listener listener) {
    Link link = new Link(composite, 0);
		WidgetUtils.initLinkColor(link);
		// The whole translated text is wrapped in one anchor, so a click anywhere on it raises the
		// Selection event that listener handles.
		link.setText("<a>" + Localization.translateRequired(text, ComponentKind.label, composite) + "</a>");
		Sizes.applyDefaultLayout(link);
		// The link starts hidden; the returned LinkControl's setVisible is how callers show it.
		link.setVisible(false);
		link.addListener(SWT.Selection, listener);
    applyFont(link);
		addControl(link, false, true, 4, 4);
		return new LinkControl(this, link);
	}

  @NotNull
  public LabelHandle addClickableLabel(String text, MenuFiller menuFiller) {
    LabelBuilder handle = LabelBuilder.create(text, false, composite);
    Control control = handle.getControl();
		control.addListener(SWT.MouseUp, e -> PopupMenus.showMenu(control, menuFiller));
		addControl(control, false, true, 0, 0);
		return handle;
	}

  @NotNull
  public ImageHandle addImageLink(@NotNull Image image, @NotNull Runnable listener) {
		Label label = new Label(composite, 0);
		label.setImage(image);
		Sizes.applyDefaultLayout(label);
		label.addListener(SWT.MouseUp, e -> listener.run());

    ImageHandle handle = new ImageLabel(this, label);
		addControl(handle.getControl(), false, true, 4, 4);
		return handle;
	}

  @NotNull
  public ProgressView addRow() {
		return addRow(createBuilder(composite));
	}

  @NotNull
  public ProgressView addRow(ProgressView row) {
		// Rows pass multiline as false, so no separator is ever placed before them.
		addControl(row.getControl(), false, false, 0, 0);
		return row;
	}

	public void addSpacer() {
		addControl(new Label(composite, 0), true, false, 0, 0);
	}

	/**
	 * Places c in the layout in this order: an optional separator, the left gap, the control
	 * itself, then the right gap. An indent of 0 adds no gap, as for labels and text. The control
	 * must already be a child of the panel, which the assertion enforces.
	 */
	private void addControl(Control c, boolean trailingGrab, boolean multiline, int leftIndent, int rightIndent) {
		Assertions.assertTrue(c.getParent() == composite);

		// Example: addLabel then addText. The label sets hasItems, so the text gets a 1x1 fill
		// separator before it, while a first addText gets none.
		if (hasItems && multiline) {
			Label spacer = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.CENTER);
			Sizes.setSpacerSize(spacer, new Point(1, 1));
			layout.addWithAlignment(spacer, Alignment.FILL);
		}

		if (leftIndent > 0) {
			layout.getColumnCount(leftIndent);
		}
		if (trailingGrab) {
			layout.addCenteredWithAlignment(c, Alignment.CENTER);
		} else {
			layout.addWithAlignment(c, Alignment.CENTER);
		}
		if (rightIndent > 0) {
			layout.getColumnCount(rightIndent);
		}

		hasItems = true;
	}
}
