/*
 * Adds a submodule for one repository. The constructor stores the target directory context, two
 * URI values and an optional ref. runOnRepository first checks that the target directory does not
 * exist yet. It then gets a submodule command from the repository client and adds the submodule at
 * the target's ref name. Finally it reports both the tree it ran on and the target context as
 * changed. The target's location is passed to the superclass, and the run asserts that it is the
 * same location object as the tree being run on.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddSubmoduleOperation extends SingleRepositoryOperation
{
	private final TaskContext parentRepo;

	private final ResourceUri stringViewState;

	private final ResourceUri ref;

	@Nullable
	private final CommitRef3 nestedDir;

	public AddSubmoduleOperation(@NotNull TaskContext parentRepo, @NotNull ResourceUri stringViewState, @NotNull ResourceUri ref, @Nullable CommitRef3 nestedDir)
	{
		super(parentRepo.getLocation());
		if(parentRepo == null)
		throwNullCheck(0);
				if(stringViewState == null)
				throwNullCheck(1);
						if(ref == null)
						throwNullCheck(2);
								this.parentRepo = parentRepo;
		this.stringViewState = stringViewState;
		this.ref = ref;
		this.nestedDir = nestedDir;
	}

	@Override
	protected EdtTask runOnRepository(@NotNull TaskContext currentTree, @NotNull RepositoryClient repoEnv, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeControl, @NotNull ProgressSink sink, @NotNull Flag progressFlag) throws GitException
	{
		if(currentTree == null)
		throwNullCheck(3);
				if(repoEnv == null)
				throwNullCheck(4);
						if(output == null)
						throwNullCheck(5);
								if(changeControl == null)
								throwNullCheck(6);
										if(sink == null)
										throwNullCheck(7);
												if(progressFlag == null)
												throwNullCheck(8);
														// This is an identity comparison, so the run is only
														// valid when both contexts hold the very same
														// location object, not merely equal ones.
														Assertions.assertTrue(currentTree.getLocation() == parentRepo.getLocation());
		Path currentPath = parentRepo.getPath();
		// The path was already validated while the dialog was filled in, and it is checked again
		// here at run time. A directory created in between therefore still stops the add before
		// the submodule command is called.
		if(Files.exists(currentPath))
			throw new GitException("Directory '" + currentPath + "' already exists.", "To add a new submodule, make sure that there is no local directory with the same name already.");
		FsPath folder = parentRepo.getRefName();
		SubmoduleCommand commandFactory = repoEnv.createSubmoduleCommand();
		commandFactory.addSubmodule(folder, stringViewState, ref, nestedDir, output.getMonitor());
		// Both the tree the operation ran on and the new submodule's own context are reported, so
		// listeners of either see the change.
		changeControl.notifyChanged(currentTree, ChangeType.INFINITY, true);
		changeControl.notifyChanged(parentRepo, ChangeType.INFINITY, true);
		return null;
	}

	
	/**
	 * Maps the check id to the argument's position within its own method for the message. For
	 * example, id 5 (output in runOnRepository) gives "Argument 2 ...", and ids 0 and 3 fall to
	 * the default "0". It always throws IllegalArgumentException.
	 */
	private static void throwNullCheck(int parameter)
	{
		Object parameters[] = new Object[1];
		switch(parameter)
		{
			case 1: // '\001'
			case 4: // '\004'
				parameters[0] = "1";
				break;

			case 2: // '\002'
			case 5: // '\005'
				parameters[0] = "2";
				break;

			case 6: // '\006'
				parameters[0] = "3";
				break;

			case 7: // '\007'
				parameters[0] = "4";
				break;

			case 8: // '\b'
				parameters[0] = "5";
				break;

			default:
				parameters[0] = "0";
				break;
		}
		String description = String.format("Argument %s for @NotNull parameter must not be null", parameters);
		throw new IllegalArgumentException(description);
	}
}
