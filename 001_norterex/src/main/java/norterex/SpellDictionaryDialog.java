package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog to add or edit a spell checker dictionary: its name, which must differ from the names of
 * the other dictionaries, and its existing .dic file.
 */
final class SpellDictionaryDialog extends IterableTask implements EditorChecker {
	private TextField nameField;
	private FileChooserField fileField;

	SpellDictionaryDialog(@NotNull String key, String title, String headline, @NotNull ShellScope scope) {
		super(key, title, SpellCheckStrings.getDictionaryFileHelp(), headline, scope);
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		if (editor == nameField) {
			if (nameField.getText() == null) {
				throw new ValidationException("Enter a name.");
			}
			// Compares the name with the other dictionaries through processItem.
			refreshAfterLoad();
		} else if (editor == fileField.getEditor()) {
			// A path that is null, missing or not a regular file is rejected here. runLoadWith
			// therefore requires a non-null path from the same call.
			Path path = fileField.getPath(false);
			if (path == null || !Files.isRegularFile(path)) {
				throw new ValidationException("Select an existing dictionary file.");
			}
		}
	}

	@Override
	protected void processItem(@NotNull Object object) throws ValidationException {
		// The names are compared with Objects.equals, so the match is exact and case-sensitive,
		// and two null names also count as equal.
		if (Objects.equals(((SpellDictionaryEntry) object).getName(), nameField.getText())) {
			throw new ValidationException("There already exists another dictionary with the same name.");
		}
	}

	@Override
	protected void onAccept() {
		nameField.requestFocus();
	}

	@Override
	protected void apply(@NotNull Object object) {
		SpellDictionaryEntry entry = (SpellDictionaryEntry) object;
		nameField.setText(entry.getName());
		// The file is shown as an absolute path, the same form writeSettings stores.
		fileField.setText(PathUtils.getAbsolutePath(entry.getPath()));
	}

	/**
	 * Without an entry to edit, a new one is created.
	 */
	@Override
	protected void runLoadWith(@Nullable Object object, Consumer consumer) {
		// An edited entry is changed in place, so the consumer receives the same instance that was
		// passed in.
		SpellDictionaryEntry entry = object != null ? (SpellDictionaryEntry) object : new SpellDictionaryEntry();
		entry.setName(nameField.getText());
		// Relies on checkEditor having accepted the file field; a null path fails here.
		entry.setPath(Assertions.requireNotNull(fileField.getPath(false)));
		consumer.accept(entry);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		nameField = TextField.create(SpellCheckStrings.getNameLabel(), panel);
		// Only .dic files are offered, because the entry expects the .aff file to lie beside the
		// .dic file.
		FileDialogLauncher launcher = FileDialogLauncher.forOpening(new LabeledKey("Dictionaries (*.dic)", "*.dic"), null, UiStrings.selectFileTitle());
		fileField = FileChooserField.createTextChooser(SpellCheckStrings.getDictionaryFileLabel(), launcher, getShellScope(), panel);

		// Both fields are checked by checkEditor and also report to uiTracker, so any edit
		// validates the dialog again.
		CheckerRegistry registrar = getEditorRegistrar();
		registrar.registerCheckingEditor(nameField, this);
		registrar.registerCheckingEditor(fileField.getEditor(), this);
		nameField.addListener(uiTracker);
		fileField.getEditor().addListener(uiTracker);

		GridBuilder grid = GridBuilder.of(panel);
		grid.setAlignment();
		grid.setSpacing();
		grid.setPadding();
		grid.setMargins();
		grid.add(nameField, grid.nextRow(), 0);
		grid.finishRow();
		grid.add(fileField, grid.nextRow(), 0);
		grid.finishRow();
		grid.finishBuild();
		return panel;
	}
}
