/*
 * Static entry points for stash commands. Most open a dialog with an OptionHandler2 subclass that,
 * on confirm, reads the dialog's choices and submits a task to the CommandContext. stashAll and
 * stashSelection skip the dialog when no window placement is given and submit at once with no
 * message and both flags false. stashSelection works in two phases through a status source. First
 * it scans the index of each affected repository for staged changes outside the selection; then it
 * warns about them before showing the stash dialog.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashActions
{
	public static void dropStashes(List stashes, RepoPaths repoPaths, CommandContext context, ShellScope shellScope)
	{
		// Only the commit ids are kept. An empty input list reaches the assertion in confirmDrop
		// and fails there.
		List entries = new ArrayList();
		for(Iterator i = stashes.iterator(); i.hasNext(); )
			entries.add(((StashEntry)i.next()).getCommitId());
		confirmDrop(entries, repoPaths, context, shellScope);
	}

	
	public static void renameStash(@NotNull Sha1Digest commit, @NotNull RepoPaths repoPaths, @NotNull String message, @NotNull WindowPlacementProvider placement, @NotNull CommandContext context, @NotNull ShellScope shellScope)
	{
		if(commit == null)
		throwNullCheck(0);
				if(repoPaths == null)
				throwNullCheck(1);
						if(message == null)
						throwNullCheck(2);
								if(placement == null)
								throwNullCheck(3);
										if(context == null)
										throwNullCheck(4);
												if(shellScope == null)
												throwNullCheck(5);
														StashRenameDialog dialog = new StashRenameDialog(message, placement, shellScope);
		// The handler reads the message back from the dialog on confirm rather than using the
		// message argument directly.
		dialog.show(new RenameStashAction(dialog, context, repoPaths, commit));
	}

	
	public static void confirmDrop(List entries, RepoPaths repoPaths, CommandContext context, ShellScope shellScope)
	{
		// The count selects the dialog texts; for example, 3 entries give dropConfirmation(3) and
		// dropTitle(3). Zero entries fail the assertion before any dialog opens.
		int stashCount = entries.size();
		Assertions.assertTrue(stashCount > 0);
		OptionDialog dialog = new OptionDialog("sgStashesDropConfirm", StashTexts.dropStashTitle(), StashTexts.dropConfirmation(stashCount), StashTexts.droppedChangesWarning(), StashTexts.dropTitle(stashCount), true, shellScope);
		dialog.show(new DropStashConfirmHandler(context, repoPaths, entries));
	}

	
	public static void applyStash(Sha1Digest commit, RepoPaths repoPaths, boolean workingTreeClean, Preferences preferences, CommandContext context, ShellScope shellScope)
	{
		StashApplyDialog dialog = new StashApplyDialog(workingTreeClean, preferences, shellScope);
		dialog.show(new ApplyStashAction(dialog, context, repoPaths, commit, shellScope));
	}

	public static void stashAll(@NotNull RepoPaths repoPaths, @NotNull StashOptions stashSettings, @Nullable WindowPlacementProvider placement, @NotNull CommandContext context, @NotNull ShellScope shellScope)
	{
		if(repoPaths == null)
		throwNullCheck(6);
				if(stashSettings == null)
				throwNullCheck(7);
						if(context == null)
						throwNullCheck(8);
								if(shellScope == null)
								throwNullCheck(9);
										// The null checks run first, so placement is the only
										// argument that may be null. Without it the stash is saved
										// at once with no message and with
										// hasStagedFilesBeforeStash and reapplyIndex both false.
										if(placement == null)
										{
											saveEntriesStash(null, false, false, repoPaths, stashSettings, context);
											return;
										}
		StashSaveDialog dialog = new StashSaveDialog("Stash All", placement, shellScope);
		dialog.show(new StashAllAction(dialog, repoPaths, stashSettings, context));
	}

	public static void stashSelection(@NotNull Collection paths, @Nullable WindowPlacementProvider placement, @NotNull CommandContext context)
	{
		if(paths == null)
		throwNullCheck(10);
				if(context == null)
				throwNullCheck(11);
						if(placement == null)
						{
							saveSelectionStash(null, false, false, paths, context);
							return;
						}
		// pathsWithParents collects every selected tree path for the dialog, while pathsByTree
		// groups the same paths by repository location. For example, a/x and b/y in one repository
		// and c in another give two groups holding two paths and one path.
		Set pathsWithParents = new HashSet(paths.size());
		Map pathsByTree = new HashMap();
		for(Iterator i = paths.iterator(); i.hasNext();)
		{
			TaskContext selection = (TaskContext)i.next();
			FsPath treePath = selection.getRefName();
			pathsWithParents.add(treePath);
			Set treePaths = (Set)pathsByTree.computeIfAbsent(selection.getLocation(), k -> new HashSet());	
			treePaths.add(treePath);
		}

		// Git stashes every staged file, so look for staged files outside the selection
		context.setStatusSource((ctx, sink, progressFlag, scope) -> {
			// A mutable holder is used because the index lambda below cannot assign a local
			// variable. It stays true until a staged entry outside the selection is seen.
			BooleanFlag allFilesStaged = new BooleanFlag(true);
			for(Iterator i = pathsByTree.keySet().iterator(); i.hasNext();)
			{
				RepoPaths treePaths = (RepoPaths)i.next();
				Set selectedPaths = (Set)pathsByTree.get(treePaths);
				try(RepositoryClient repoEnv = ctx.createClientEnvironment(treePaths))
				{
					Repository6 repo = repoEnv.openRepository();
					Assertions.requireNotNull(repo.getIndex()).forEachEntry((Consumer<IndexWorktreeStatusEntry>) entry -> {
						// Any entry whose status is not unchanged and whose file info is not among
						// this repository's selected paths clears the flag. Each such entry is
						// logged, and the rest of this index is still walked.
						if(entry.getStatus() != ChangeStatus.unchanged && !selectedPaths.contains(entry.getFileInfo()))
						{
							ConfigTask.log.debug("Staged files which isn't contained in the selection of files to stash: " + entry.getFileInfo());
							allFilesStaged.setValue(false);
						}
					});
				}
				// After the first repository with such an entry, the remaining repositories are
				// not opened.
				if(!allFilesStaged.getValue())
					break;
			}
			
			// The returned function receives a ShellScope and does the dialog work after the scan.
			// The stash runnable is built once and is either run directly or handed to the warning
			// dialog as its confirm action.
			return shellScope -> {
				Runnable stash = () -> {
					StashSelectionDialog dialog = new StashSelectionDialog(pathsWithParents, placement, shellScope);
					dialog.show(new StashSelectionAction(dialog, paths, context));
				};
				
				boolean selectionComplete = allFilesStaged.getValue();
				
				// With unselected staged files, the stash dialog opens only through the warning
				// dialog's handler.
				if(!selectionComplete)
				{
					OptionDialog dialog = new OptionDialog("sgStashSelectionStagedFiles", "Stash Selection", "Staged files will be included in the stash.", "Your working tree contains staged files that you didn't select to stash. However, Git will still include these files in the stash. This is due to technical reasons.", "Stash", true, shellScope);
					dialog.show(new StagedFilesWarningCallback(stash));
				} else
				{
					stash.run();
				}
			};	
		});
	}
	
	/**
	 * Confirm handler of the stash dialog for selected paths: stashes them with the entered message
	 * and options, like StashAllAction does for all local changes.
	 */
	private static final class StashSelectionAction extends OptionHandler2
	{
		final StashSelectionDialog dialog;
		final Collection paths;
		final CommandContext context;

		StashSelectionAction(StashSelectionDialog dialog, Collection paths, CommandContext context)
		{
			this.dialog = dialog;
			this.paths = paths;
			this.context = context;
		}

		@Override
		protected void resetCache()
		{
			// The dialog's keep-index and keep-working-tree choices are read at confirm time. They
			// are passed in the positions of hasStagedFilesBeforeStash and includeUntrackedFiles.
			saveSelectionStash(dialog.getMessage(), dialog.isKeepIndex(), dialog.isKeepWorkingTree(), paths, context);
		}
	}

	/**
	 * Builds a StashFilesTask for the given paths. message is null when the dialog was skipped.
	 */
	private static void saveSelectionStash(@Nullable String message, boolean hasStagedFilesBeforeStash, boolean includeUntrackedFiles, @NotNull Collection paths, @NotNull CommandContext context)
	{
		if(paths == null)
		throwNullCheck(12);
				if(context == null)
				throwNullCheck(13);
						StashFilesTask task = new StashFilesTask(paths, hasStagedFilesBeforeStash, includeUntrackedFiles, message);
		context.submit(task, new OperationName("Save Stash"));
	}

	/**
	 * Unlike the selection variant, whether untracked files are included comes from stashSettings
	 * rather than from the caller. The caller only decides hasStagedFilesBeforeStash and
	 * reapplyIndex.
	 */
	static void saveEntriesStash(@Nullable String message, boolean hasStagedFilesBeforeStash, boolean reapplyIndex, @NotNull RepoPaths repositories, @NotNull StashOptions stashSettings, @NotNull CommandContext context)
	{
		if(repositories == null)
		throwNullCheck(14);
				if(stashSettings == null)
				throwNullCheck(15);
						if(context == null)
						throwNullCheck(16);
								boolean includeUntrackedFiles = stashSettings.getIncludeUntrackedFiles();
		context.submit(new StashSaveTask(repositories, hasStagedFilesBeforeStash, includeUntrackedFiles, reapplyIndex, message), new OperationName("Save Stash"));
	}
	
	/**
	 * Ids 0–16 cover every checked argument in this class, and each maps to the argument's
	 * position in its own method. For example, id 9 (shellScope in stashAll) gives "4" and id 11
	 * (context in stashSelection) gives "2".
	 */
	private static void throwNullCheck(int parameter)
	{
		Object parameters[] = new Object[1];
		switch(parameter)
		{
			case 1: // '\001'
			case 7: // '\007'
				parameters[0] = "1";
				break;

			case 2: // '\002'
			case 11: // '\013'
				parameters[0] = "2";
				break;

			case 3: // '\003'
			case 8: // '\b'
			case 12: // '\f'
			case 14: // '\016'
				parameters[0] = "3";
				break;

			case 4: // '\004'
			case 9: // '\t'
			case 13: // '\r'
			case 15: // '\017'
				parameters[0] = "4";
				break;

			case 5: // '\005'
			case 16: // '\020'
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
