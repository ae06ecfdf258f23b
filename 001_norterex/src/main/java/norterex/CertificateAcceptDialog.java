/*
 * Shows a server's address and the certificate's MD5 and SHA fingerprints with explanatory text,
 * and lets the user accept or reject the certificate. buildContent puts the fingerprint section
 * above the button panel. The rejectByDefault flag picks both the default button and the
 * warning-or-question icon, so one flag sets how cautious the prompt looks.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class CertificateAcceptDialog extends BaseDialog {
	private final String primaryText;
	private final String secondaryText;
	private final boolean rejectByDefault;

	private final String server;
	private final ServerCertificateInfo fingerprint;

	public CertificateAcceptDialog(@NotNull String title, String primaryText, String secondaryText, boolean rejectByDefault, @NotNull String server, @NotNull ServerCertificateInfo fingerprint, @NotNull ShellScope parent) {
		super(2160, title, parent);

		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.rejectByDefault = rejectByDefault;
		this.server = server;
		this.fingerprint = fingerprint;

		setTitle("SSL Authentication");
	}

	@Override
	protected void buildContent(@NotNull Shell parent) {
		Composite parentComposite = WidgetFactory.createPanel(parent);

		Control fingerprints = createFingerprintSection(parentComposite);
		Control buttons = createButtons(parentComposite);

		SimpleLayoutDialog.layoutControls(fingerprints, buttons, parentComposite);
	}

	private Control createButtons(Composite parentComposite) {
		ButtonPanel buttons = new ButtonPanel(parentComposite);
		// Accept is built with 2 and Reject with -1, so each button carries its own value.
		Button acceptButton = buttons.addButton(new CloseAction2(this, "Accept", 2), ButtonKind.AFFIRMATION);
		Button rejectButton = buttons.addButton(new CloseAction2(this, "Reject", -1), ButtonKind.CANCEL);

		// Mnemonics are assigned only after both buttons are added.
		MnemonicAssigner mnemonics = MnemonicAssigner.create();
		mnemonics.addButton(acceptButton);
		mnemonics.addButton(rejectButton);
		mnemonics.assign();

		// With rejectByDefault set, pressing Enter rejects the certificate; otherwise it accepts
		// it.
		setDefaultButton(this.rejectByDefault ? rejectButton : acceptButton);

		return buttons.buildPanel();
	}

	private Composite createFingerprintSection(Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);

		ReadOnlyTextField server = ReadOnlyTextField.create("Server", panel);
		server.setText(this.server.toString());

		ReadOnlyTextField md5 = ReadOnlyTextField.create("MD5 fingerprint", panel);
		md5.setText(fingerprint.getMd5());

		ReadOnlyTextField sha = ReadOnlyTextField.create("SHA fingerprint", panel);
		sha.setText(fingerprint.getSha());

		ControlRow row = ControlRow.createRow(panel);
		// The details block with the icon and texts takes the first row, followed by one row each
		// for server, MD5 and SHA.
		row.add((Control) createDetailsSection(panel));
		row.nextRow();
		row.add(server);
		row.nextRow();
		row.add(md5);
		row.nextRow();
		row.add(sha);

		return panel;
	}

	private Composite createDetailsSection(Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);

		Control icon = (this.rejectByDefault ? MessageDialog.warningType : MessageDialog.questionType).createControl(panel);
		// The label width scales with the display factor: a factor of 2 gives 1000, so the
		// wrapping width grows with the factor.
		int width = 500 * WidgetUtils.getDpiFactorOf(panel);
		// The primary text uses the regular font and the secondary text the bold font, both at the
		// scaled width.
		Control primary = ControlFactory.createLabel(this.primaryText, DisplayManager.getDispatcher().getFont(), width, panel);
		Control secondary = ControlFactory.createLabel(this.secondaryText, DisplayManager.getDispatcher().getBoldFont(), width, panel);
		GridBuilder grid = GridBuilder.create(panel);
		grid.fillWidth();
		grid.fillHeight();
		grid.equalWidths();
		grid.sizeToContent();
		grid.wrapText();
		grid.expandColumns();
		grid.add(icon, 0, 0, 3, 1, Alignment.BEGIN, Alignment.FILL);
		grid.add(primary, 0, 2);
		grid.add(secondary, 2, 2);
		return panel;
	}
}
