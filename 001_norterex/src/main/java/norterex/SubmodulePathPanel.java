/*
 * Wizard page with three inputs: the submodule's relative path, a branch combo and a URL combo
 * used for the submodule registration. Once the source repository is known, setRefs fills both
 * combos and suggests a path. checkEditor validates the path through SubmodulePathValidator and
 * requires the URL combo to have text. validatedPath is the shared state: setPathText and each
 * successful path check overwrite it, and getRepository builds the target context from it. As a
 * result, the last suggested or validated path wins.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmodulePathPanel extends WizardPage implements EditorChecker
{
	private final TaskContext repository;
	private final ResourceUri defaultRef;
	private TextField pathField;
	private ChoiceField branchCombo;
	private ComboField refCombo;
	/**
	 * Stays null until setPathText or a successful path check assigns it.
	 */
	private FsPath validatedPath;
	
	public SubmodulePathPanel(@NotNull TaskContext repository, @Nullable ResourceUri defaultRef, @NotNull SubmoduleAddDialog dialog)
	{
		super("Path", dialog);
		if(repository == null)
		throwNullCheck(0);
				if(dialog == null)
				throwNullCheck(1);
						this.repository = repository;
		this.defaultRef = defaultRef;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException
	{
		if(editor == null)
		throwNullCheck(2);
				if(editor == pathField)
		{
			String relativePath = pathField.getNonNullValue();
			// On an invalid path, validateSubmodulePath throws ValidationException and this
			// assignment is skipped, so the previous value stays.
			validatedPath = SubmodulePathValidator.validateSubmodulePath(repository, relativePath);
		}
		else
		if(editor == refCombo && refCombo.getText() == null)
		{
			// Only a null combo text fails here; an empty text passes this check.
			throw new ValidationException("Please select a valid URL which will be used to register the submodule in relevant git-files.");
		}
	}

	@Override
	public String getDescription()
	{
		return "Provide the path where the submodule should be added relative to the outer repository root directory.";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent)
	{
		if(parent == null)
		throwNullCheck(3);
				Composite panel = WidgetFactory.createPanel(parent);
		pathField = TextField.create(SubmoduleTexts.relativePathLabel(), panel);
		branchCombo = new RefCombo(this, "Branch", panel);
		branchCombo.reload();
		refCombo = new ComboField(SubmoduleTexts.gitmodulesUrlLabel(), panel);
		refCombo.relayout();
		// Checkers are registered only after pathField and refCombo exist, because registration
		// passes both widgets.
		registerCheckers(getState());
		MnemonicAssigner assigner = MnemonicAssigner.create();
		pathField.addTo(assigner);
		branchCombo.addTo(assigner);
		refCombo.addTo(assigner);
		// Mnemonics are assigned once all three fields have been added to the assigner.
		assigner.assign();
		ControlRow row = ControlRow.create(panel);
		row.add(pathField);
		row.nextRow();
		row.add(branchCombo.getModel());
		row.nextRow();
		row.add(refCombo);
		if(panel == null)
		throwNullCheck(4);
				return panel;
	}

	public void setRefs(@NotNull ResourceUri url, @NotNull Collection refs)
	{
		if(url == null)
		throwNullCheck(5);
				if(refs == null)
				throwNullCheck(6);
						List items = new ArrayList();
		items.add(CommitRef3.HEAD);
		// HEAD always comes first. Of the given refs only branches are kept, sorted by
		// FullNameComparator; for example, a tag and two branches give HEAD followed by the two
		// branches.
		items.addAll(refs.stream().filter(ref -> ((CommitRef3)ref).isBranch()).sorted(FullNameComparator.INSTANCE).toList());
		branchCombo.setItems(items);
		// Candidate URLs are built from the source URL and, when set, the default ref's text. With
		// one candidate or none, the combo is disabled.
		List urls = SubmoduleAddOperation.buildCandidateUrls(url.toString(), defaultRef != null ? defaultRef.toString() : null);
		refCombo.setItems(urls);
		refCombo.setEnabledState(urls.size() > 1);
		// The suggested path is the repository name derived from the URL. A null name leaves the
		// path field untouched.
		setPathText(RepositoryNames.getRepositoryName(url));
	}

	@Nullable
	public CommitRef3 getSelectedRef()
	{
		// A HEAD selection means no explicit branch and yields null. The combo must have a
		// selection, since isHead is called on it.
		CommitRef3 ref = (CommitRef3)branchCombo.getSelectedItem();
		return !ref.isHead() ? ref : null;
	}
	
	public String getBranchText()
	{
		// Returns the URL combo's text, or an empty string when there is none.
		// SubmoduleAddDialog.onFinish parses this value as the registration URL.
		return refCombo.getTextOrEmpty();
	}
	
	public TaskContext getRepository()
	{
		// A new context is built on each call from the repository's location and the current
		// validatedPath.
		return new ChangedEvent(repository.getLocation(), validatedPath);
	}
	
	private void setPathText(@Nullable String name)
	{
		if(name == null)
			return;
		// The name is resolved against the repository's own ref name, and the relative form of the
		// result goes into the field.
		validatedPath = repository.getRefName().resolveString(name);
		String relativePath = validatedPath.getRelativeName();
		pathField.setText(relativePath);
		// preselect the last path segment
		int lastSlash = relativePath.lastIndexOf('/');
		// For example, "libs/foo" gives lastSlash 4 and selects 5..8, which is "foo". Without a
		// slash, lastSlash is -1 and the whole text is selected.
		pathField.select(lastSlash + 1, relativePath.length());
	}
	
	private void registerCheckers(CheckerRegistry registry)
	{
		registry.registerCheckingEditor(pathField, this);
		registry.registerCheckingEditor(refCombo, this);
	}
	
	/**
	 * Id 4 is the return check of createControl and gives an IllegalStateException. Otherwise id 1
	 * (dialog) names "2", id 6 (refs) names "1", and the rest name "0".
	 */
	private static void throwNullCheck(int parameter)
	{
		String message;
		switch(parameter)
		{
			default:
				message = "Argument %s for @NotNull parameter must not be null";
				break;

			case 4: // '\004'
				message = "@NotNull method must not return null";
				break;
		}
		Object parameters[];
		switch(parameter)
		{
			default:
				parameters = new Object[1];
				break;

			case 4: // '\004'
				parameters = new Object[0];
				break;
		}
		switch(parameter)
		{
			case 1: // '\001'
				parameters[0] = "2";
				break;

			case 4: // '\004'
				break;

			case 6: // '\006'
				parameters[0] = "1";
				break;

			default:
				parameters[0] = "0";
				break;
		}
		String description = String.format(message, parameters);
		RuntimeException exception;
		switch(parameter)
		{
			default:
				exception = new IllegalArgumentException(description);
				break;

			case 4: // '\004'
				exception = new IllegalStateException(description);
				break;
		}
		throw exception;
	}
}
