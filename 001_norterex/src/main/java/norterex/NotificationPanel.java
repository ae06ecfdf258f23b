/*
 * SWT panel that shows one notification at a time from a list. Each view has a severity icon,
 * previous and next arrows, a numbered title, a close label and a styled body with clickable
 * links. createControl builds the bordered container, but the container is only assigned to the
 * field in a later async run, which replays setItems. setItems keeps its own copy of the list and
 * either hides the panel or calls updateSelection. updateSelection sorts the copy, chooses the
 * selection, rebuilds the single child with buildItem and resizes it. A temporary notification
 * also gets a timer that starts a FadeAnimation.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NotificationPanel {
	final NotificationService manager;

	@NotNull
	List items;

	Notification2 selected;
	/**
	 * Stays null until the async run in createControl executes, and setItems only stores the list
	 * before then.
	 */
	Composite container;

	public NotificationPanel(@NotNull NotificationService manager) {
		items = Collections.emptyList();
		this.manager = manager;
	}

	@NotNull
	public Control createControl(@NotNull Composite parent) {
		// createControl may be called only once per panel.
		Assertions.assertTrue(container == null);

		// create container
		Composite container = new Composite(parent, SWT.BORDER);
		ThemeUtils.setSkinClass("notification", container);
		container.setBackgroundMode(SWT.INHERIT_FORCE);

		FillLayout layout = new FillLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);

		// setup mouse handling
		PanelListener panelListener = new PanelListener(this);
		container.addListener(SWT.MouseWheel, panelListener);
		container.addListener(SWT.Dispose, panelListener);
		container.addListener(SWT.MouseEnter, panelListener);
		container.addListener(SWT.MouseMove, panelListener);
		container.setData("MouseWheel", panelListener);

		// delay initialization
		DisplayManager.asyncExec(() -> {
			this.container = container;
			setItems(items);
		}, container);
		return container;
	}

	public void setItems(@NotNull List items) {
		// The selection is counted as changed only when the size differs: going from 2 to 3 items
		// passes the current selection, which triggers onHide for it, while a same-size update
		// passes null and keeps it silently.
		boolean isSelectionChanged = this.items.size() != items.size();
		this.items = new ArrayList<>(items);
		if (container == null || container.isDisposed())
			return; // may happen when delayed initialization was not finished yet

		if (items.isEmpty()) {
			container.setVisible(false);
		} else {
			updateSelection(isSelectionChanged ? selected : null);
		}
	}

	void moveSelection(int delta) {
		// indexOf returns -1 for a missing selection, so delta > 0 then moves to item 0 and delta
		// < 0 does nothing.
		int index = items.indexOf(selected);
		if (index < items.size() - 1 && delta > 0) {
			updateSelection((Notification2) items.get(index + 1));
		} else if (index > 0 && delta < 0) {
			updateSelection((Notification2) items.get(index - 1));
		}
	}

	private void updateSelection(@Nullable Notification2 notification) {
		// update selection
		NotificationActions reader = manager.asReader();
		items.sort((Comparator<Notification2>) (n1, n2) -> {
			// sort temporary notifications to the front
			boolean t1 = n1.getAutoCloseSeconds() > 0;
			boolean t2 = n2.getAutoCloseSeconds() > 0;
			if (t1 != t2)
				return t1 ? -1 : 1;

			// Among notifications of the same temporary kind, those for which the reader's
			// shouldPublish is false sort before those for which it is true.
			boolean p1 = reader.shouldPublish(n1);
			boolean p2 = reader.shouldPublish(n2);
			if (p1 != p2)
				return p1 ? 1 : -1;

			// sort by severity
			int severity = Comparators.compareInts(n1.getSeverity().ordinal(), n2.getSeverity().ordinal());
			if (severity != 0)
				return severity;

			// sort by title
			return n1.getTitle().compareTo(n2.getTitle());
		});
		// onHide is reported for the outgoing selection only when a new notification is passed in.
		if (notification != null) {
			if (selected != null)
				reader.onHide(selected);
			selected = notification;
		}
		// items is non-empty on every path that reaches here, because setItems hides the panel for
		// an empty list and moveSelection only passes existing elements.
		Notification2 first = (Notification2) items.getFirst();
		// A selection that is missing or gone falls back to the first item; a permanent selection
		// (auto-close 0) also gives way when the sorted list starts with a temporary one.
		if (selected == null || !items.contains(selected)) {
			selected = first;
		} else if (selected.getAutoCloseSeconds() == 0 && first.getAutoCloseSeconds() > 0) {
			selected = first;
		}

		// update container
		container.setRedraw(false);
		try {
			Control[] children = container.getChildren();
			if (children.length == 1) {
				Control oldControl = children[0];
				// If focus is inside the control about to be disposed, it is moved to the
				// container first.
				if (WidgetUtils.hasFocusWithin(oldControl, true))
					container.forceFocus();
				oldControl.dispose();
			}
			buildItem(selected, container);
			container.layout();
			updateLayout();
		} finally {
			container.setRedraw(true);
		}
		container.setVisible(true);

		// The value is in seconds, so 7 schedules the fade after 7000 ms; the lambda-free capture
		// n keeps the notification that was selected when the timer was set.
		int timeout = selected.getAutoCloseSeconds();
		if (timeout > 0) {
			Notification2 n = selected;
			DisplayManager.timerExec(timeout * 1000, new FadeAnimation(this, n));
		}
	}

	final void updateLayout() {
		Point size = Sizes.preferredSize(container);
		int preferredWidth = size.x;

		// limit width
		int widthLimit = 300 * WidgetUtils.getDpiFactorOf(container);
		if (size.x > widthLimit)
			size = container.computeSize(widthLimit, SWT.DEFAULT);
		// Sets a minimum width: with a preferred width of 450 and a limit of 300, a wrapped result
		// of 280 wide is raised to min(450, 300) = 300.
		size.x = Math.max(size.x, Math.min(preferredWidth, widthLimit)); // ensure min width

		Sizes.applySize(container, size);
		container.getParent().layout();
	}

	private void buildItem(@NotNull Notification2 notification, @NotNull Composite container) {
		// prepare
		StyledTextBuilder builder = new StyledTextBuilder();
		notification.describe(builder);

		// image & navigation
		Composite parent = WidgetFactory.createPanel(container);
		ThemeUtils.setSkinClass("inherit", parent);
		Label icon = new Label(parent, SWT.NONE);
		icon.setImage(iconFor(notification));
		Button previous = new Button(parent, SWT.ARROW | SWT.LEFT | SWT.FLAT);
		Button next = new Button(parent, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
		Listener navigateListener = e -> {
			if (e.widget == previous) {
				moveSelection(-1);
			} else if (e.widget == next) {
				moveSelection(1);
			}
		};
		previous.addListener(SWT.Selection, navigateListener);
		next.addListener(SWT.Selection, navigateListener);
		int idx = items.indexOf(notification);
		boolean hasPrev = idx > 0;
		// hasNext requires a found index, and when neither direction is possible the arrows are
		// hidden rather than shown disabled.
		boolean hasNext = idx >= 0 && idx < items.size() - 1;
		if (hasPrev || hasNext) {
			previous.setEnabled(hasPrev);
			next.setEnabled(hasNext);
		} else {
			previous.setVisible(false);
			next.setVisible(false);
		}
		GridBuilder pictureLayout = new GridBuilder(parent);
		pictureLayout.startRow();
		pictureLayout.addVerticalGap();
		pictureLayout.startRow();
		pictureLayout.place(icon, pictureLayout.currentRow(), 0, 1, 3, Alignment.CENTER, Alignment.CENTER);
		pictureLayout.endRow();
		int row = pictureLayout.currentRow();
		pictureLayout.place(previous, row, 0);
		pictureLayout.place(next, row, 2);

		// labels
		String translationKey = notification.getTranslationKey();
		String title = notification.getTitle();
		if (translationKey != null) {
			// With a translation key, the title is taken from Localization, and the stored title
			// is passed alongside the key.
			title = Localization.translateFull(translationKey, notification.getTitle(), true, ComponentKind.notificationTitle, null);
		}
		if (items.size() > 1) {
			// With several items the title is numbered, for example idx 1 of 5 gives "2/5: Title".
			title = (idx + 1) + "/" + items.size() + ": " + title;
		}
		// width collects the largest single-word width of the title and body, and this becomes the
		// grid's minimum width.
		IntCounter width = new IntCounter();
		Control titleControl = createTextControl(title, width, parent);
		Control closeControl = createCloseButton(selected, parent);
		closeControl.setVisible(notification.isClosable());
		Control detailsControl = createBodyControl(notification, builder, width, parent);

		// layout
		GridBuilder layout = GridBuilder.create(parent);
		layout.startRow();
		layout.addHorizontalGap();
		layout.setMinWidth(width.getValue());
		layout.addHorizontalGap();
		layout.startRow();
		row = layout.currentRow();
		layout.place(titleControl, row, 2);
		layout.place(closeControl, row, 4, Alignment.BEGIN, Alignment.FILL);
		layout.endRow();
		layout.place(detailsControl, layout.currentRow(), 2, 1, 3);
		layout.finish();
		// The icon and arrow grid spans from the title row down to the last row of the text
		// layout.
		layout.addGridAlignedSpan(pictureLayout, row, 0, layout.lastRowIndex() - row + 1, 1, Alignment.BEGIN, Alignment.BEGIN);
	}

	private Image iconFor(Notification2 notification) {
		switch (notification.getSeverity()) {
		case ERROR:
			return Icons.getError();
		case WARNING:
			return Icons.getWarning();
		default:
			return Icons.getInfo();
		}
	}

	private Control createCloseButton(Notification2 notification, Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setImage(Icons.getErrorSmall());
		label.setCursor(DisplayManager.getSystemCursor(SWT.CURSOR_HAND));
		label.addListener(SWT.MouseUp, e -> {
			NotificationManager.LOG.info("Close button clicked " + notification);
			// Clicking the close label calls snoozeTemporarily on the notification it was built
			// for.
			notification.snoozeTemporarily();
		});
		AccessibleNames.setAccessibleName("close", label);
		return label;
	}

	private StyledText createStyledText(String text, @Nullable StyledTextBuilder builder, Font font, IntCounter maxWidth, Composite parent) {
		// create text
		Composite container = WidgetFactory.createPanel(parent);
		ThemeUtils.setSkinClass("inherit", container);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		StyledText control = new StyledText(container, SWT.WRAP | SWT.READ_ONLY);
		control.setBackground(container.getBackground());
		ThemeUtils.setSkinClass("inherit", control);
		control.setCaret(null);
		control.setFont(font);
		StyleRange[] styles = builder != null ? builder.getStyleRanges((Control) control) : null;

		// update width
		control.setText(text.replace(' ', '\n'));
		if (styles != null)
			control.setStyleRanges(styles);
		maxWidth.setAtLeast(Sizes.preferredSize(control).x);
		control.setText(text);
		if (styles != null) {
			control.setStyleRanges(styles);
			builder.applyBullets(control);
		}

		// layout
		int controlPreferredWidth = Sizes.preferredSize(control).x;
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The preferred width is capped at 400 scaled by DPI for this first layout pass only;
		// resetting widthHint to DEFAULT afterwards lets later layouts resize freely.
		data.widthHint = Math.min(controlPreferredWidth, 400 * WidgetUtils.getDpiFactorOf(control));
		control.setLayoutData(data);
		container.layout(true, true);
		data.widthHint = SWT.DEFAULT;
		return control;
	}

	private Control createTextControl(String text, IntCounter maxWidth, Composite parent) {
		Font font = DisplayManager.getDispatcher().getTextFont();
		// The wrapper composite is returned, not the StyledText, so the grid places the whole
		// panel.
		return createStyledText(text, null, font, maxWidth, parent).getParent();
	}

	private Control createBodyControl(Notification2 notification, StyledTextBuilder builder, IntCounter maxWidth, Composite parent) {
		Font font = DisplayManager.getDispatcher().getLinkFont();
		StyledText control = createStyledText(builder.getText(), builder, font, maxWidth, parent);
		Listener selectNoneListener = e -> {
			// Only a left-button release over a link passes that link to handleAction; losing
			// focus clears any text selection.
			if (e.type == SWT.MouseUp && e.button == 1) {
				String link = StyledTextLinkListener.getLinkAt(control, e.x, e.y);
				if (link != null) {
					NotificationManager.LOG.info("Link " + link + " clicked for " + notification);
					notification.handleAction(link);
				}
			} else if (e.type == SWT.FocusOut) {
				control.setSelection(0);
			}
		};
		control.addListener(SWT.FocusOut, selectNoneListener);
		control.addListener(SWT.MouseUp, selectNoneListener);
		return control.getParent();
	}
}
