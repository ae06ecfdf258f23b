/*
 * Builds the clone destination from a parent-directory chooser and a name field, and shows the
 * combined path in a read-only field. validatePage computes and stores that path. update then
 * requires it to be an empty directory that is not a repository, creating it if missing, and
 * reports failures through ValidationErrors. On success it hands the path to the CloneJob and
 * records it as the last directory, which suggestName, called by CloneJob, later uses to prefill
 * both fields.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CloneDirectoryPage extends WizardPage implements EditorChecker {
	private final RepositoryLocator pathCache;
	private final RecentRepositories gitRepos;
	private final ShellScope context;
	private DirectoryChooserField parentDirField;
	private TextField nameField;
	private ReadOnlyTextField cloneIntoField;
	/**
	 * Set by each validatePage; null whenever the fields don't form an absolute path, in which
	 * case update returns at once.
	 */
	@Nullable
	private Path selectedDirectory;

	public CloneDirectoryPage(@NotNull RepositoryLocator pathCache, @NotNull RecentRepositories gitRepos,
			@NotNull CloneJob job, @NotNull ShellScope context, GlobalSettings globalSettings) {
		super("Local Directory", job);
		this.pathCache = pathCache;
		this.gitRepos = gitRepos;
		this.context = context;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		if (editor == this.parentDirField.getEditor() && this.parentDirField.getSelectedPath() == null) {
			throw new ValidationException("Select an empty, local directory for the new repository.");
		}
	}

	@Override
	protected void validatePage() throws ValidationException {
		this.selectedDirectory = this.getTargetDirectory();
		this.cloneIntoField.setText(this.selectedDirectory != null ? PathAliases.replaceAliases(this.selectedDirectory) : null);
		if (this.selectedDirectory == null) {
			throw new ValidationException();
		}
	}

	@Override
	public String getDescription() {
		return "Specify the local directory for the new repository.";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite composite) {
		Composite panel = WidgetFactory.createPanel(composite);
		this.parentDirField = PathChooserFactory.createPathDialog("Parent Directory", "Select the directory to which the repository should be cloned.", this.pathCache, this.context, panel);
		this.nameField = TextField.create("Directory Name", panel);
		this.cloneIntoField = ReadOnlyTextField.createReadOnly("Clone Into", panel);
		this.registerEditors(this.getState());
		MnemonicAssigner mnemonics = MnemonicAssigner.create();
		this.parentDirField.addMnemonics(mnemonics);
		this.nameField.addMnemonics(mnemonics);
		mnemonics.assign();
		ControlRow row = ControlRow.create(panel);
		row.add(this.parentDirField);
		row.newRow();
		row.add(this.nameField);
		row.newRow();
		row.add(this.cloneIntoField);

		return panel;
	}

	@Override
	@Nullable
	public Control getFocusControl() {
		return this.nameField.getControl();
	}

	@Override
	public void update() {
		Path selectedDirectory = this.selectedDirectory;
		if (selectedDirectory == null) {
			return;
		}

		try {
			// A non-empty directory that is a repository is reported before the generic non-empty
			// case, so it gets the more specific message; a missing directory is created right
			// here.
			if (Files.exists(selectedDirectory)) {
				if (!this.isDirectoryEmpty(selectedDirectory)) {
					if (Repository6.isRepository(selectedDirectory)) {
						throw new FormValidationException(this.parentDirField.getControl(), "sgCloneDirectoryIsGitRepository",
								"The selected directory is a Git repository.", "Please select an empty, local directory for the new repository.");
					}

					if (Files.exists(selectedDirectory) && !this.isDirectoryEmpty(selectedDirectory)) {
						throw new FormValidationException(this.parentDirField.getControl(), "sgCloneDirectoryIsNotEmpty",
								"The selected directory is not empty.", "Please select an empty, local directory for the new repository.");
					}
				}
			} else if (!PathUtils.createDirectories(selectedDirectory)) {
				throw new FormValidationException(this.parentDirField.getControl(), "sgCloneDirectoryCouldNotBeCreated",
						"The selected directory could not be created.", "Please verify whether you have the required permissions.");
			}
		} catch (FormValidationException exception) {
			// After any failure the job's target path and the last directory stay unchanged and
			// super.update is not reached.
			ValidationErrors.show(exception, this.context);
			return;
		}

		((CloneJob) this.getWizard()).setTargetPath(selectedDirectory);
		this.gitRepos.setLastDirectory(selectedDirectory);
		super.update();
	}

	/**
	 * The previous target's parent becomes the suggested parent: a last directory of
	 * /home/u/Git-projects/foo suggests /home/u/Git-projects; without one, or with no parent, the
	 * user home's Git-projects folder is used.
	 */
	public void suggestName(@Nullable String s) {
		Path parent = this.gitRepos.getLastDirectory();
		Path parentDirectory = parent != null ? parent.getParent() : null;
		if (parentDirectory == null) {
			parentDirectory = PathUtils.toPathFromParts(SystemProperties.userHome, "Git-projects");
		}

		this.parentDirField.setPath(parentDirectory);
		String name = this.sanitizeName(s, parentDirectory);
		this.nameField.setValue(name);
	}

	@NotNull
	private String sanitizeName(@Nullable String name, Path parent) {
		// A name that already forms a direct child is returned unchanged. Otherwise each character
		// is appended and removed again if the prefix stops being a direct child, so only
		// offending characters are dropped; an empty result, like a null name, becomes project.
		if (name != null && !this.isValidChild(parent, name)) {
			// keep only the characters that still form a valid child name
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < name.length(); i++) {
				builder.append(name.charAt(i));
				if (!this.isValidChild(parent, builder.toString())) {
					builder.deleteCharAt(builder.length() - 1);
				}
			}

			name = builder.length() > 0 ? builder.toString() : null;
		}

		if (name == null) {
			name = "project";
		}

		return name;
	}

	/**
	 * True only when the resolved child sits exactly one level below path.
	 */
	private boolean isValidChild(Path path, String s) {
		Path child = PathUtils.resolveChildOrNull(path, s);
		return child != null && path.equals(child.getParent());
	}

	@Nullable
	private Path getTargetDirectory() {
		Path parent = this.parentDirField.getSelectedPath();
		String name = this.nameField.getValue();
		if (parent != null && parent.isAbsolute() && name != null) {
			try {
				Path relative = Paths.get(name);
				if (relative.isAbsolute()) {
					return null;
				} else {
					Path resolved = parent.resolve(relative);
					return !resolved.isAbsolute() ? null : resolved;
				}
			} catch (InvalidPathException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	private void registerEditors(CheckerRegistry registry) {
		registry.registerCheckingEditor(this.parentDirField.getEditor(), this);
		registry.registerCheckingEditor(this.nameField, this);
	}

	private boolean isDirectoryEmpty(Path path) {
		Collection collection;
		try {
			collection = FileUtils2.listFiles(path);
		} catch (IOException e) {
			// A directory whose listing fails counts as empty.
			return true;
		}

		if (collection.isEmpty()) {
			return true;
		} else {
			// on macOS a lone .DS_Store file still counts as empty
			return Platform2.isMacOs() && collection.size() == 1 && Objects.equals(PathUtils.getName((Path) collection.iterator().next()), ".DS_Store");
		}
	}
}
