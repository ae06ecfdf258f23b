/*
 * Dialog announcing a new version. It shows a header message, one label per change line with link
 * handling, and a warning icon spanning all rows. When fewer than two changes are listed, it also
 * shows a message for the URL and a pre-checked restart checkbox. If that checkbox is still
 * checked when the shell is disposed, UpdateChecker.createForceFile is called before the base
 * disposal.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NewVersionDialog extends SimpleLayoutDialog {
	private final String message;
	/**
	 * Change lines, each cast to String when rendered, so every element must be a String.
	 */
	private final List changes;
	private final String url;
	@Nullable
	private CheckBoxField restartCheckbox;

	public NewVersionDialog(@NotNull String debugName, @NotNull String title, @NotNull String message, @NotNull List changes, @NotNull String url, @NotNull String restartLabel, @NotNull ShellScope scope) {
		super(2160, debugName, scope);
		if (debugName == null) {
			reportNullViolation(0);
		}

		if (title == null) {
			reportNullViolation(1);
		}

		if (message == null) {
			reportNullViolation(2);
		}

		if (changes == null) {
			reportNullViolation(3);
		}

		if (url == null) {
			reportNullViolation(4);
		}

		if (restartLabel == null) {
			reportNullViolation(5);
		}

		if (scope == null) {
			reportNullViolation(6);
		}

		this.message = message;
		this.changes = changes;
		this.url = url;
		this.setTitle(title);
	}

	@Override
	protected void populate(@NotNull ButtonPanel buttons) {
		if (buttons == null) {
			reportNullViolation(7);
		}

		buttons.addButton(new CloseAction2(this, UiStrings.closeLabel(), 2), ButtonKind.AFFIRMATION);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		if (parent == null) {
			reportNullViolation(8);
		}

		Composite content = WidgetFactory.createPanel(parent);
		// The text width given to each change label is 400 times the panel's DPI factor, so a
		// factor of 2 gives 800.
		int textSize = 400 * WidgetUtils.getDpiFactorOf(content);
		GridBuilder builder = GridBuilder.create(content);
		builder.addSpacing();
		builder.beginGroup();
		builder.addSpacing();
		builder.endGroup();
		builder.addSeparator();
		builder.add(ControlFactory.createFormattedLabel(this.message, DisplayManager.getDispatcher().getHeaderFont(), content), builder.currentRow(), 2, 1, 3);
		// Each change goes on a new row after the header, in list order.
		Iterator it = this.changes.iterator();

		while(it.hasNext()) {
			String change = (String)it.next();
			builder.nextRow();
			builder.add(ControlFactory.createLabelWithOptions(change, DisplayManager.getDispatcher().getTextFont(), textSize, content, new UrlLinkAction()), builder.currentRow(), 2, 1, 3);
		}

		// An empty list also takes this branch, so the URL message and checkbox appear with no
		// change lines above them.
		if (this.changes.size() < 2) {
			builder.addGap();
			builder.add(OldVersionReportPage.createMessage("", this.url, content), builder.currentRow(), 2, 1, 3);
			this.restartCheckbox = new CheckBoxField("Check for new version on next restart", content);
			this.restartCheckbox.setChecked(true);
			builder.addGap();
			builder.add(this.restartCheckbox, builder.currentRow(), 2, 1, 3);
		}

		// Added last so that builder.rowCount() covers every row created above, letting the icon
		// in column 0 span the full height.
		builder.add(WidgetFactory.createImageLabel(Icons.getWarning(), content), 0, 0, builder.rowCount(), 1, Alignment.BEGIN, Alignment.FILL);
		if (content == null) {
			reportNullViolation(9);
		}

		return content;
	}

	@Override
	protected void disposeShell(int autoResult) {
		// Checked before super.disposeShell, so the force file is requested while the dialog still
		// holds the checkbox state.
		if (this.restartCheckbox != null && this.restartCheckbox.isChecked()) {
			UpdateChecker.createForceFile();
		}

		super.disposeShell(autoResult);
	}

	/**
	 * Index 9 is the null-return check and throws IllegalStateException. Indexes 1 to 6 report
	 * their own number, and 0, 7 and 8 report "0"; all of these throw IllegalArgumentException.
	 */
	private static void reportNullViolation(int index) {
		boolean argument = index != 9;
		Object[] args = new Object[argument ? 1 : 0];
		switch (index) {
			case 1:
				args[0] = "1";
				break;
			case 2:
				args[0] = "2";
				break;
			case 3:
				args[0] = "3";
				break;
			case 4:
				args[0] = "4";
				break;
			case 5:
				args[0] = "5";
				break;
			case 6:
				args[0] = "6";
				break;
			case 9:
				break;
			default:
				args[0] = "0";
				break;
		}
		String msg = String.format(argument ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null", args);
		RuntimeException exception = argument ? new IllegalArgumentException(msg) : new IllegalStateException(msg);
		throw exception;
	}
}
