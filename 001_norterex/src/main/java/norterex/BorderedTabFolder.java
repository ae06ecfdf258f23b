package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of tabs above a bordered content area. A tab may have its own content control, which is
 * shown only while the tab is selected; other children of the folder are always shown.
 */
public class BorderedTabFolder extends Composite {
	private final Composite header;
	private final List<Tab> tabs = new ArrayList<>();
	private final List<ChangeListener2> listeners = new ArrayList<>();
	private int selectedIndex = -1;
	@Nullable
	private Color hoverColor;
	@Nullable
	private Color borderColor;

	public BorderedTabFolder(@NotNull Composite parent) {
		super(parent, SWT.NONE);
		header = new Composite(this, SWT.NONE);
		RowLayout headerLayout = new RowLayout(SWT.HORIZONTAL);
		headerLayout.marginLeft = 0;
		headerLayout.marginTop = 0;
		headerLayout.marginBottom = 0;
		headerLayout.spacing = 0;
		header.setLayout(headerLayout);
		setLayout(new FolderLayout());
		addListener(SWT.Paint, event -> {
			Rectangle area = getContentArea();
			event.gc.setForeground(borderColor != null ? borderColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			event.gc.drawRectangle(area.x - 1, area.y - 1, area.width + 1, area.height + 1);
		});
	}

	/**
	 * Adds a tab; the first tab is selected at once.
	 */
	@NotNull
	public DockPanel addTab(@NotNull String title, @Nullable Control content) {
		Tab tab = new Tab(new Label(header, SWT.CENTER), content);
		tab.setTitle(title);
		tabs.add(tab);
		if (selectedIndex < 0) {
			select(0, false);
		} else if (content != null) {
			content.setVisible(false);
		}
		layout(true, true);
		return tab;
	}

	public int getTabCount() {
		return tabs.size();
	}

	/**
	 * -1 while there is no tab.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		select(index, true);
	}

	/**
	 * The listener is told when the user or a program selects another tab.
	 */
	public void addChangeListener(@NotNull ChangeListener2 listener) {
		listeners.add(listener);
	}

	public void setHoverColor(@Nullable Color hoverColor) {
		this.hoverColor = hoverColor;
	}

	public void setBorderColor(@Nullable Color borderColor) {
		this.borderColor = borderColor;
		redraw();
	}

	private void select(int index, boolean notify) {
		if (index == selectedIndex || index < 0 || index >= tabs.size()) {
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).update(i == index);
		}
		layout(true, true);
		if (notify) {
			for (ChangeListener2 listener : new ArrayList<>(listeners)) {
				listener.notifyChanged(this);
			}
		}
	}

	@NotNull
	private Rectangle getContentArea() {
		Rectangle client = getClientArea();
		int headerHeight = header.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		return new Rectangle(client.x + 1, client.y + headerHeight + 1, Math.max(0, client.width - 2), Math.max(0, client.height - headerHeight - 2));
	}

	private boolean isTabContent(@NotNull Control control) {
		for (Tab tab : tabs) {
			if (tab.content == control) {
				return true;
			}
		}
		return false;
	}

	private final class Tab implements DockPanel {
		private final Label label;
		@Nullable
		private final Control content;

		Tab(@NotNull Label label, @Nullable Control content) {
			this.label = label;
			this.content = content;
			label.addListener(SWT.MouseUp, event -> setSelected(true));
			label.addListener(SWT.MouseEnter, event -> {
				if (hoverColor != null && tabs.indexOf(this) != selectedIndex) {
					label.setBackground(hoverColor);
				}
			});
			label.addListener(SWT.MouseExit, event -> update(tabs.indexOf(this) == selectedIndex));
		}

		@Override
		public void setTitle(@NotNull String title) {
			label.setText(" " + title + " ");
		}

		@Override
		public void setSelected(boolean selected) {
			if (selected) {
				select(tabs.indexOf(this), true);
			}
		}

		@Override
		public void refresh() {
			header.layout(true);
			BorderedTabFolder.this.layout(true, true);
		}

		@Override
		public void dispose() {
			int index = tabs.indexOf(this);
			tabs.remove(this);
			label.dispose();
			if (content != null && !content.isDisposed()) {
				content.setVisible(false);
			}
			if (index < selectedIndex) {
				selectedIndex--;
			} else if (index == selectedIndex) {
				selectedIndex = -1;
				select(Math.min(index, tabs.size() - 1), true);
			}
		}

		void update(boolean selected) {
			label.setBackground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND) : null);
			if (content != null && !content.isDisposed()) {
				content.setVisible(selected);
			}
		}
	}

	private final class FolderLayout extends Layout {
		/**
		 * As a TabFolder, the folder fits its largest tab's content, also of the tabs not shown.
		 */
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Point headerSize = header.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			int width = headerSize.x;
			int height = 0;
			for (Control child : getChildren()) {
				if (child != header) {
					Point size = child.computeSize(wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - 2), SWT.DEFAULT, flushCache);
					width = Math.max(width, size.x + 2);
					height = Math.max(height, size.y);
				}
			}
			return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : headerSize.y + height + 2);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle client = getClientArea();
			Point headerSize = header.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			header.setBounds(client.x, client.y, client.width, headerSize.y);
			Rectangle content = getContentArea();
			for (Control child : getChildren()) {
				if (child != header && (!isTabContent(child) || child.getVisible())) {
					child.setBounds(content);
				}
			}
		}
	}
}
