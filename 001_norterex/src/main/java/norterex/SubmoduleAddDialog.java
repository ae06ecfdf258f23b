/*
 * Wizard for adding a submodule. Showing it starts the clone controller's prompt for the source
 * repository and creates the path page. The controller then reports either a remote URL with its
 * refs or a local path with its items. Either callback records selectedUrl, fills the path page
 * and shows it through DisplayManager.syncExec with this wizard's shell. onFinish turns the page's
 * values into an AddSubmoduleOperation, and getPendingOperation hands that operation to the
 * confirm handler.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleAddDialog extends Wizard implements RepositoryCallback
{
	private final CloneListener cloneListener;
	private final ResourceUri defaultUrl;
	private final TaskContext repository;
	private final CloneController cloneController;
	private SubmodulePathPanel pathPage;
	private ResourceUri selectedUrl;
	/**
	 * Set only by onFinish and null until then.
	 */
	private SingleRepositoryOperation operation;
	
	public SubmoduleAddDialog(TaskContext repository, @NotNull CloneController cloneController, CloneListener cloneListener, @Nullable ResourceUri defaultUrl, @NotNull ShellScope shellScope)
	{
		super(0x10000870, "sgSubmoduleAdd", shellScope);
		if(cloneController == null)
		throwNullCheck(0);
				if(shellScope == null)
				throwNullCheck(1);
						this.repository = repository;
		this.cloneController = cloneController;
		this.cloneListener = cloneListener;
		this.defaultUrl = defaultUrl;
		setTitle(SubmoduleTexts.addSubmoduleTitle());
	}

	@Override
	protected void prepareAndShow()
	{
		// The repository callbacks below write to pathPage, which is assigned right after this
		// call.
		cloneController.cloneWithJob("Specify the repository to clone as submodule.", this);
		pathPage = new SubmodulePathPanel(repository, this.defaultUrl, this);
	}

	@Override
	public void onRepositoryInfo(@NotNull ResourceUri stringViewState, @NotNull RemoteRefListing remoteRefs)
	{
		if(stringViewState == null)
		throwNullCheck(2);
				if(remoteRefs == null)
				throwNullCheck(3);
						// The page update is handed to syncExec with this wizard's shell instead
						// of running directly on the caller's thread.
						DisplayManager.syncExec(() -> {
					selectedUrl = stringViewState;
					pathPage.setRefs(stringViewState, remoteRefs.getRefNames());
					showPage(pathPage);
				}, getShell());
	}
	
	@Override
	public void onRepositoryList(@NotNull Path path, @NotNull List items)
	{
		if(path == null)
		throwNullCheck(4);
				if(items == null)
				throwNullCheck(5);
						DisplayManager.syncExec(() -> {
					// A local source has no URL of its own, so one is built from its path.
					selectedUrl = ResourceUri.fromPath(path);
					pathPage.setRefs(selectedUrl, items);
					showPage(pathPage);
				}, getShell());
	}

	@Override
	protected void onFinish()
	{
		TaskContext repository = pathPage.getRepository();
		// The second argument is the URL combo's text parsed as a ResourceUri, the third is the
		// chosen source URL, and the fourth is the selected branch, or null when HEAD is selected.
		// The target context is rebuilt from the page's last validated path.
		operation = new AddSubmoduleOperation(repository, ResourceUri.parse(pathPage.getBranchText()), selectedUrl, pathPage.getSelectedRef());
	}

	@NotNull
	public SingleRepositoryOperation getPendingOperation()
	{
		// Calling this before onFinish leaves result null and raises an IllegalStateException
		// through check id 6.
		SingleRepositoryOperation result = operation;
		if(result == null)
		throwNullCheck(6);
				return result;
	}
	
	/**
	 * Id 6 is the return check, giving an IllegalStateException with no argument. Other ids name
	 * the argument's position; for example, id 1 (shellScope) gives "4", and ids 2 and 4 give "0".
	 */
	private static void throwNullCheck(int parameter)
	{
		String message;
		switch(parameter)
		{
			default:
				message = "Argument %s for @NotNull parameter must not be null";
				break;

			case 6: // '\006'
				message = "@NotNull method must not return null";
				break;
		}
		Object parameters[];
		switch(parameter)
		{
			default:
				parameters = new Object[1];
				break;

			case 6: // '\006'
				parameters = new Object[0];
				break;
		}
		switch(parameter)
		{
			case 1: // '\001'
				parameters[0] = "4";
				break;

			case 2: // '\002'
			case 4: // '\004'
				parameters[0] = "0";
				break;

			case 6: // '\006'
				break;

			default:
				parameters[0] = "1";
				break;
		}
		String description = String.format(message, parameters);
		RuntimeException exception;
		switch(parameter)
		{
			default:
				exception = new IllegalArgumentException(description);
				break;

			case 6: // '\006'
				exception = new IllegalStateException(description);
				break;
		}
		throw exception;
	}
}
