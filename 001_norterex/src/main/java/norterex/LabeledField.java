package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled text field with a menu button beside it; the menu, filled on each click by the
 * {@link MenuFiller}, offers texts to insert at the caret (for example variable names).
 */
public final class LabeledField extends LabelledField {
	private final Composite panel;
	private final TextField editor;
	private final Button menuButton;
	@Nullable
	private MenuFiller menuFiller;

	public LabeledField(@Nullable String label, @NotNull String buttonText, @NotNull Composite parent) {
		super(label, parent);
		this.panel = new Composite(parent, SWT.NONE);
		// Field and button share one row; zero margins add no space around the pair.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.panel.setLayout(layout);
		this.editor = TextField.create(null, this.panel);
		// Only the field takes extra width; the button keeps its preferred width.
		this.editor.getTextControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.menuButton = new Button(this.panel, SWT.PUSH);
		this.menuButton.setText(buttonText);
		this.menuButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// The button is enabled only while a filler is set.
		this.menuButton.setEnabled(false);
		// The filler is read at click time, so setting another filler needs no new listener.
		this.menuButton.addListener(SWT.Selection, event -> this.showMenu());
		// Changes of the inner field count as changes of this field.
		this.editor.addListener3(changed -> this.fireChanged());
	}

	/**
	 * The inner text field; validators and completion attach to it.
	 */
	@NotNull
	public ValueEditor getEditor() {
		return this.editor;
	}

	@NotNull
	public Text getTextControl() {
		return this.editor.getTextControl();
	}

	@NotNull
	public Button getMenuButton() {
		return this.menuButton;
	}

	@Override
	@NotNull
	public Control getControl() {
		return this.panel;
	}

	@Override
	protected void onEnabledChanged() {
		super.onEnabledChanged();
		this.editor.setEnabled(this.isEnabled());
		// Enabling the field enables the button only while a filler is set.
		this.menuButton.setEnabled(this.isEnabled() && this.menuFiller != null);
	}

	@Override
	public void focus() {
		this.editor.focus();
	}

	@Override
	public boolean isModified() {
		return this.editor.isModified();
	}

	@Nullable
	public String getText() {
		return this.editor.getText();
	}

	@Nullable
	public String getTextOrNull() {
		return this.editor.getTextOrNull();
	}

	public void setText(@Nullable String text) {
		this.editor.setText(text);
	}

	/**
	 * A field not in use is disabled, so that its dialog does not check it either.
	 */
	public void setEditable(boolean editable) {
		this.setEnabled2(editable);
	}

	/**
	 * Replaces the selection of the text with the given text, or inserts it at the caret.
	 */
	public void insertText(@NotNull String text) {
		Text widget = this.editor.getTextControl();
		// A read-only field takes no insertion.
		if (!widget.getEditable()) {
			return;
		}
		widget.insert(text);
		// Focus goes back to the field, e.g. after a click on the menu button.
		widget.setFocus();
	}

	public void setMenuFiller(@Nullable MenuFiller filler) {
		this.menuFiller = filler;
		// Enabled only while a filler is set, the field is enabled and its text is editable.
		this.menuButton.setEnabled(filler != null && this.isEnabled() && this.editor.getTextControl().getEditable());
	}

	/**
	 * Registers the label and the menu button for mnemonics.
	 */
	@Override
	public void attachTo(@NotNull MnemonicAssigner assigner) {
		super.attachTo(assigner);
		assigner.addButton(this.menuButton);
	}

	public void setState(@NotNull MnemonicAssigner assigner) {
		// Same as attachTo.
		this.attachTo(assigner);
	}

	private void showMenu() {
		MenuFiller filler = this.menuFiller;
		if (filler == null) {
			return;
		}
		// A new menu on every click; the filler fills it from scratch.
		Menu menu = new Menu(this.menuButton.getShell(), SWT.POP_UP);
		filler.fillMenu(new MenuBuilder(false, menu));
		Rectangle bounds = this.menuButton.getBounds();
		// The button's bounds are in its parent's coordinates, so the parent converts them; the
		// menu opens just below the button's bottom edge.
		Point location = this.menuButton.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		// The menu is disposed once it has been hidden again.
		menu.addListener(SWT.Hide, event -> menu.getDisplay().asyncExec(menu::dispose));
		// Disposal goes through asyncExec so that a Selection sent after Hide still reaches a live
		// menu.
		menu.setVisible(true);
	}
}
