/*
 * Dialog base that lays out one main control above a row of buttons. buildContent gets the main
 * control from createMainControl and the buttons from populate, then places both in a grid inside
 * the dialog insets.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class SimpleLayoutDialog extends BaseDialog {

	protected SimpleLayoutDialog(int style, @NotNull String windowId, @NotNull ShellScope parentSource) {
		super(style, windowId, parentSource);
	}

	/**
	 * Non-null only while buildContent runs, so subclasses can use it inside createMainControl and
	 * populate; assign runs after both have built their controls.
	 */
	protected MnemonicAssigner uiTracker;

	@Override
	protected void buildContent(@NotNull Shell shell) {
		uiTracker = MnemonicAssigner.create();
		Composite mainComposite = WidgetFactory.createPanel(shell);
		Control mainControl = createMainControl(mainComposite);
		Control buttonsControl = createPanel(mainComposite);
		layoutControls(mainControl, buttonsControl, mainComposite);

		uiTracker.assign();
		uiTracker = null;
	}

	/**
	 * The grid has three columns (left inset, fill, right inset) and five rows (top inset, fill, a
	 * gap of tab width times the DPI factor, preferred, bottom inset). Since there are only three
	 * columns, the first index in add is the row: the main control goes in fill row 1, the buttons
	 * in preferred row 3, both in fill column 1.
	 */
	public static void layoutControls(@NotNull Control mainControl, @NotNull Control buttonsControl, @NotNull Composite parent) {
		DialogMetrics defaultMetrics = DialogMetrics.getDefaults();
		Margins dialogMetrics = defaultMetrics.getScaledDialogInsets(parent);
		int dpiFactor = WidgetUtils.getDpiFactorOf(parent);
		GridBuilder builder = GridBuilder.create(parent);
		builder.addFixedColumn(dialogMetrics.left);
		builder.addFillColumn();
		builder.addFixedColumn(dialogMetrics.right);
		builder.addFixedRow(dialogMetrics.top);
		builder.addFillRow();
		builder.addFixedRow(defaultMetrics.getTabWidth() * dpiFactor);
		builder.addPreferredRow();
		builder.addFixedRow(dialogMetrics.bottom);
		builder.add(mainControl, 1, 1);
		builder.add(buttonsControl, 3, 1);
	}

	@NotNull
	protected abstract Control createMainControl(@NotNull Composite parent);

	/**
	 * Hands a fresh ButtonPanel to populate and returns the panel that it builds.
	 */
	protected final Control createPanel(Composite parentControl) {
		ButtonPanel builder = new ButtonPanel(parentControl);
		populate(builder);
		return builder.buildPanel();
	}

	protected abstract void populate(@NotNull ButtonPanel builder);
}
