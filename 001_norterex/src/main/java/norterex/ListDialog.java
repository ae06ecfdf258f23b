package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Warning dialog that shows a single-select list of items above the usual message text.
 */
public class ListDialog extends MessageDialog {
	public ListDialog(
			List items,
			@NotNull String title,
			String cancelCommandTitle,
			String affirmCommandTitle,
			String affirmLabel,
			String buttonLabel,
			ShellScope shellScope) {
		// 2160 and the warning type are passed straight to the base dialog.
		super(
				2160,
				warningType,
				title,
				cancelCommandTitle,
				affirmCommandTitle,
				affirmLabel,
				shellScope);

		this.items = items;
		this.affirmationLabel = buttonLabel;
	}

	@Override
	protected Control createInfoArea(Composite parent, int style, MnemonicAssigner mnemonics) {
		Composite panel = WidgetFactory.createPanel(parent);

		ControlState list = new ControlState(false, panel);
		list.setHeaderVisible(false);
		list.setSingleSelection();
		// The only column delegates text and images back to this dialog.
		list.addColumn(new ListDialogResolver(this, ""));
		list.setVisibleSize(3, 300);
		list.setRows(items);

		LayoutBuilder layout = LayoutBuilder.create(panel);
		// The base info area sits above the list, and the list fills the remaining space.
		layout.add(super.createInfoArea(panel, style, mnemonics));
		layout.nextRow();
		layout.addFilling(list.getControl());

		return panel;
	}

	/**
	 * Offers a "Don't ask again" checkbox. Affirming with it checked stores false under the key,
	 * and a later dialog with the same key affirms at once when it opens.
	 */
	public void setRememberKey(@NotNull String key, @NotNull OptionStore store) {
		this.rememberKey = key;
		this.rememberStore = store;
	}

	@Override
	protected void onOpened() {
		super.onOpened();
		// The user chose not to be asked again: the dialog confirms by itself.
		if (rememberKey != null && !rememberStore.getFlag(rememberKey, true)) {
			close(2);
		}
	}

	@Override
	protected void disposeShell(int option) {
		// The checkbox is read before the shell goes away; only an affirmation is remembered.
		if (rememberCheckBox != null && !rememberCheckBox.isDisposed() && option == 2 && rememberCheckBox.getSelection()) {
			rememberStore.setFlag(rememberKey, false);
		}
		super.disposeShell(option);
	}

	@Nullable
	@Override
	protected Button createActionButton(@NotNull ButtonPanel buttonPanel, @NotNull MnemonicAssigner mnemonics) {
		if (rememberKey != null) {
			rememberCheckBox = buttonPanel.addCheckBox("Don't ask again");
			mnemonics.addButton(rememberCheckBox);
		}
		// The affirm button closes with 2 and cancel closes with -1; only the cancel button is
		// returned, and it takes no mnemonic.
		createButton(new CloseAction2(this, affirmationLabel, 2), ButtonKind.AFFIRMATION, buttonPanel, mnemonics);
		return createButton(new CloseAction2(this, UiStrings.cancelLabel(), -1), ButtonKind.CANCEL, buttonPanel, null);
	}

	@Nullable
	protected PaintableImage imageFor(@NotNull String item) {
		return null;
	}

	private final List items;
	private final String affirmationLabel;
	@Nullable
	private String rememberKey;
	private OptionStore rememberStore;
	@Nullable
	private Button rememberCheckBox;

}
