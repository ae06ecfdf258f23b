/*
 * Dialog that asks for a line-ending style and whether the end of the file must carry one. Both
 * choices are prefilled from the preferences. hasChildShells copies the choices into the
 * lineEnding and forceOnEof fields, stores them back in the preferences, and then calls the base.
 * The job reads those fields later, so they hold real values only after hasChildShells has run.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class RewriteTextFilesDialog extends StandardDialog {
	private final Preferences settings;
	private ComboField lineEndingCombo;
	private CheckBoxField forceEofCheckbox;
	/**
	 * Stays null until hasChildShells sets it.
	 */
	LineSeparator lineEnding;
	boolean forceOnEof;

	public RewriteTextFilesDialog(Preferences settings, ShellScope monitor) {
		super(268437600, "rewriteTextFiles", "Rewrite text files with selected line-endings", "Select the line-endings that should be used to write the text files.", monitor);
		this.settings = settings;
		this.setTitle("Fix Line-Endings");
		this.getOkButton().setText("Fix Line-Endings");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		this.lineEndingCombo = new ComboField("Line-Endings", panel, true);
		this.lineEndingCombo.setItems(Arrays.asList("Unix (LF \\n)", "Windows (CR LF \\r\\n)", "Old Mac (CR \\r)"));
		// The default combo index is 1 (Windows, CR LF) on Windows and 0 (Unix, LF) elsewhere.
		byte defaultLineEnding;
		if (Platform2.isWindows()) {
			defaultLineEnding = 1;
		}
		else {
			defaultLineEnding = 0;
		}

		int lineEndingPref = PreferenceUtils.getInt("fixLineSeparators", defaultLineEnding, this.settings);
		// Clamping keeps a stored index within the three combo items.
		this.lineEndingCombo.selectIndex(RangeUtils.clamp(0, lineEndingPref, 2));
		this.forceEofCheckbox = new CheckBoxField("Enforce line-ending on end of file", panel);
		this.forceEofCheckbox.setChecked(PreferenceUtils.getBoolean("fixLineSeparators.forceOnEof", true, this.settings));
		this.lineEndingCombo.track(this.uiTracker);
		this.forceEofCheckbox.track(this.uiTracker);
		GridBuilder b = GridBuilder.forPanel(panel);
		b.withDefaults();
		b.fillWidth();
		b.spacing();
		b.addControl(this.lineEndingCombo, b.nextRow(), 0);
		b.newRow();
		// The checkbox sits on its own row and spans three grid columns.
		b.addSpanned(this.forceEofCheckbox, b.nextRow(), 0, 1, 3);

		return panel;
	}

	@Override
	protected void hasChildShells() {
		// The index maps to a separator in item order; any index other than 0 or 1 becomes CR.
		int selectedIndex = this.lineEndingCombo.getSelectedIndex();
		if (selectedIndex == 0) {
			this.lineEnding = LineSeparator.LF;
		}
		else if (selectedIndex == 1) {
			this.lineEnding = LineSeparator.CRLF;
		}
		else {
			this.lineEnding = LineSeparator.CR;
		}

		this.forceOnEof = this.forceEofCheckbox.isChecked();
		// The raw index is stored, which is what createMainControl reads back the next time the
		// dialog opens.
		this.settings.putInt("fixLineSeparators", selectedIndex);
		this.settings.putBoolean("fixLineSeparators.forceOnEof", this.forceOnEof);
		// The base is called only after the fields and preferences have been written.
		super.hasChildShells();
	}
}
