/*
 * Builds a three-page about dialog: a credits page that paints text lines from the subclass over a
 * logo image, an information page, and a licensee page that the subclass fills. The information
 * page shows the version, build date, settings directory, Java runtime and maximum heap.
 * createContent calls the three page builders in that order, and subclasses supply the logo, text
 * lines, license status and licensee page through the abstract methods. The license's build number
 * is compared with the one read from the install root, and the upgrade button hands control to
 * onUpgrade through UpgradeInstallationButton and UpgradeAction.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AboutTab extends ButtonDialog {
	/**
	 * DateFormat instances are not thread-safe, so this shared instance must only be used from one
	 * thread at a time.
	 */
	public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

	/**
	 * Runs after the user confirms an upgrade; when it is null no upgrade button is created at
	 * all.
	 */
	final Runnable onUpgrade;

	/**
	 * Formats both the top credit lines and the Build Date field.
	 */
	private final DateFormat buildDateFormat;
	private final AppPaths  settings;

	protected AboutTab(@NotNull String title, @Nullable Runnable onUpgrade, @NotNull AppPaths settings,
	            DateFormat dateFormat, @NotNull ShellScope scope) {
		super(2144, title, scope);
		this.onUpgrade = onUpgrade;
		this.settings = settings;
		this.buildDateFormat = dateFormat;
	}
	@Override
	@NotNull protected final Control createContent(@NotNull Composite parent) {
		var builder = ControlBuilder.create(parent);
		addCreditsSection(builder.addPage("Credits"));
		addInformationSection(builder.addPage("Information"));
		addLicensee(buildDateFormat, builder.addPage("Licensee"));
		return builder.getControl();
	}
	protected abstract void addLicensee(DateFormat dateFormat, Composite parent);
	protected abstract LicenseStatus getLicense();
	protected abstract Image getLogo();
	protected abstract List getBottomLines();
	/**
	 * Holds SWT system colour constants: index 0 colours the text itself, and index 1, when
	 * present, draws a one-pixel outline around it; further entries are ignored. The default gives
	 * plain white text with no outline.
	 */
	protected int[] getOutlineColors() {
		return new int[]{SWT.COLOR_WHITE};
	}
	protected abstract List getTopLines(DateFormat dateFormat);
	/**
	 * The logo is the label's image and the text is painted on top in a paint listener, so the
	 * text is redrawn each time the label repaints.
	 */
	private void addCreditsSection(@NotNull Composite parent) {
		parent.setLayout(new FillLayout());
		var logo = getLogo();
		var label = new Label(parent, SWT.NONE);
		label.setImage(logo);
		label.addListener(SWT.Paint, e -> {
			var font = fontFor(e);
			try {
				// On macOS fontFor returns null, so the dispatcher's default font is used instead.
				e.gc.setFont(font != null ? font : DisplayManager.getDispatcher().getDefaultFont());
				e.gc.setAntialias(SWT.ON);
				drawOutline(e.gc, e.display);
			} finally {
				// A new font is created for each paint event, so it must be disposed here or each
				// repaint would leak a native handle.
				if (font != null) font.dispose();
			}
		});
	}
	/**
	 * Chooses Verdana 8 on Windows, Sans 7 on other non-macOS systems and null on macOS; any font
	 * returned belongs to the caller, who must dispose it.
	 */
	@Nullable private Font fontFor(Event e) {
		Font font;
		if (Platform2.isWindows()) {
			font = new Font(e.display, "Verdana", 8, 0);
		} else if (Platform2.isMacOs()) {
			font = null;
		} else {
			font = new Font(e.display, "Sans", 7, 0);
		}
		return font;
	}
	private void drawOutline(GC gc, Display display) {
		var outlineColors = getOutlineColors();
		// With two colours the text is drawn four times in the outline colour, each copy shifted
		// one pixel diagonally, and then once unshifted in the main colour on top, so the outline
		// shows only around the glyph edges.
		if (outlineColors.length > 1) {
			var color1 = display.getSystemColor(outlineColors[1]);
			drawLines(gc, color1, -1, 1);
			drawLines(gc, color1, 1, 1);
			drawLines(gc, color1, -1, -1);
			drawLines(gc, color1, 1, -1);
		}
		var color3 = display.getSystemColor(outlineColors[0]);
		drawLines(gc, color3, 0, 0);
	}
	/**
	 * The dy argument shifts the horizontal position and dx the vertical one: the local x holds
	 * the vertical coordinate and y the horizontal one, and drawText passes them on in that order.
	 */
	private void drawLines(GC gc, Color color, int dy, int dx) {
		gc.setForeground(color);
		var dpiFactor = WidgetUtils.getDpiFactorOf(getShell());
		var lineHeight = gc.getFontMetrics().getHeight();
		var y = 9 * dpiFactor + dx;
		var x = 9 * dpiFactor + dy;
		// The flag turns true after the first line, so the first top line sits at the start
		// position and each later one is one line height lower.
		var first = false;
		for (var text : (List<String>) getTopLines(buildDateFormat)) {
			if (first) {
				x += lineHeight;
			}
			first = true;
			drawText(text, y, x, gc);
		}
		var lines = getBottomLines();
		// Bottom lines are stacked upward from 306 scaled pixels so that two line heights stay
		// free below them. For example, with dpi factor 1, line height 12 and three lines, they
		// start at 306 - 5*12 = 246 and sit at 246, 258 and 270.
		x = 306 * dpiFactor - (lines.size() + 2) * lineHeight + dy;
		for (var str : (List<String>) lines) {
			drawText(str, y, x, gc);
			x += lineHeight;
		}
	}
	/**
	 * Passing true for transparency keeps the logo visible behind the glyphs.
	 */
	private void drawText(String text, int x, int y, GC gc) {
		gc.drawString(text, x, y, true);
	}
	private void addInformationSection(@NotNull Composite parent) {
		var composite = WidgetFactory.createPanel(parent);
		var metadata = getLicense();
		int installedBuild;
		// An unreadable build info becomes an unchecked BugException, so the page fails instead of
		// showing a made-up installed build.
		try {
			var dir = BootloaderHelper.getInstallRoot();
			var buildInfo = BootloaderHelper.readBuildInfo(dir);
			installedBuild = buildInfo.getBuildNumber();
		} catch (IOException e) {
			throw new BugException(e);
		}
		var sb = new StringBuilder();
		// For example, license build 120 with installed build 118 gives "<description> #120,
		// installed: #118"; equal builds show only "#120".
		sb.append(metadata.getDescription2()).append(" #").append(metadata.getBuildNumber());
		var differentBuild = false;
		if (installedBuild != metadata.getBuildNumber()) {
			differentBuild = true;
			sb.append(", installed: #").append(installedBuild);
		}
		var versionInfo = ReadOnlyTextField.createReadOnly("Version", sb.toString(), composite);
		Button button = null;
		if (onUpgrade != null) {
			var action = new UpgradeInstallationButton(this, Icons.getEditorChooser(), "Upgrade Installation",
					metadata, metadata.getBuildNumber());
			// Upgrading is offered only when the builds differ, unless
			// UpdateManager.forceUpgradeToSameBuild allows it anyway.
			action.setEnabled(differentBuild || UpdateManager.forceUpgradeToSameBuild);
			button = action.createButton(composite);
		}
		var buildDate = ReadOnlyTextField.createReadOnly("Build Date",
				buildDateFormat.format(metadata.getReleaseDate2()), composite);

		var directory = settings.getSettingsPath().toAbsolutePath();
		// The alias-replaced path is for display only; the reveal button gets the real absolute
		// directory.
		var path = PathAliases.replaceAliases(directory);
		var dirInfo = ReadOnlyTextField.createReadOnly("Settings Path", path, composite);
		Button revealButton = null;
		var revealer = new SettingsRevealErrorHandler(this);
		if (revealer.isSupported()) {
			revealButton = new RevealDirectoryButton(this, Icons.getEditorFileChooser(), "Reveal directory in file manager",
					revealer, directory).createButton(composite);
		}
		// Five columns: a column, a gap, a filling middle column, a gap, and a last column at
		// index 4 that holds the optional buttons.
		var builder = GridBuilder.create(composite);
		builder.addColumn();
		builder.addColumnGap();
		builder.addFillColumn();
		builder.addColumnGap();
		builder.addColumn();
		if (button != null) {
			builder.addRowGap();
		} else {
			builder.addFillRow();
		}
		// The field spans 1 instead of 3 when a button shares its row.
		builder.add(versionInfo, builder.addRow(), 0, 1, button != null ? 1 : 3);
		builder.addRowGap();
		if (button != null) {
			// The row gap added just before makes the field's row the second-to-last, hence
			// getRowCount() - 2.
			builder.addAligned(button, builder.getRowCount() - 2, 4,
					3, 1, Alignment.CENTER, Alignment.CENTER);
		}
		builder.add(buildDate, builder.addRow(), 0, 1, 3);
		builder.addRowGap();
		// The settings path row is the filling row, so any extra vertical space goes there.
		builder.add(dirInfo, builder.addFillRow(), 0, 1, revealButton != null ? 1 : 3);
		builder.addRowGap();
		if (revealButton != null) {
			builder.addAligned(revealButton, builder.getRowCount() - 2, 4,
					3, 1, Alignment.CENTER, Alignment.CENTER);
		}
		var home = PathAliases.createWithHome();
		var javaVersion = SystemProperties.getSystemProperty("java.runtime.version") +
				" (" + home.resolve(SystemProperties.getSystemProperty("java.home")) + ")";
		var javaHome = ReadOnlyTextField.createReadOnly("Java Version", javaVersion, composite);
		builder.add(javaHome, builder.addRow(), 0, 1, 3);
		builder.addRowGap();
		var heap = ReadOnlyTextField.createReadOnly("Maximum Heap",
				Runtime.getRuntime().maxMemory() / (1024 * 1024) + "M", composite);
		builder.add(heap, builder.addRow(), 0, 1, 3);
	}
}
