/*
 * Drives user actions on the repository list: renaming a repository or group, removing a mix of
 * repositories and groups, and toggling the favorite mark. Removal happens in two steps.
 * confirmRemove builds and shows an option dialog, and only its runnable calls
 * removeWithCallbacks, which does the work inside repositoryManager.runReadOnly. From there it
 * calls back into the frame to update the selection and into a warning dialog for repositories it
 * left in place. Each prompt hands the confirmations store and the key remove.repositoryOrGroup to
 * OptionDialog.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class RepositoryListActions {
	static final Logger2 log = Log.getLogger("norterex.repository");
	
	final RepositoryLocator repositoryManager;
	private final OptionStore confirmations;
	private final ShellScope owner;
	
	public RepositoryListActions(RepositoryLocator repositoryManager, OptionStore confirmations, ShellScope owner) {
		this.repositoryManager = repositoryManager;
		this.confirmations = confirmations;
		this.owner = owner;
	}
	
	/**
	 * The wording follows the node's type. Only a RepositoryListEntry counts as a repository; any
	 * other NamedNode is called a group, and only repositories get the note that the directory
	 * keeps its name.
	 */
	public void promptRename(NamedNode repositoryOrGroup) {
		boolean repo = repositoryOrGroup instanceof RepositoryListEntry;
		String kind = repo ? "repository" : "repository group";

		StringBuilder text = new StringBuilder();
		text.append("Provide the new name for the ").append(kind).append(".");
		if(repo)
			text.append(" The repository directory will not be renamed.");
		
		AbstractRenameDialog dialog = new RenameDialog(this, repositoryOrGroup.getName(), "sgRenameRepository", "Rename", "Rename " + kind, text.toString(), owner);
		// The task receives this same dialog instance because RenameTask reads the new name from
		// it.
		dialog.show(new RenameTask(this, dialog, repositoryOrGroup));
	}
	
	public void removeRepositories(Set<RepositoryListEntry> repositories, Set<ExpandableNode> groups, RepositoryFrame frame) {
		// The first callback gets the in-use repositories and removes any that are selected from
		// the frame's selection. The second callback shows a warning for the repositories that
		// were left out of removal.
		confirmRemove(repositories, groups, () -> removeWithCallbacks(repositories, groups, repos -> {
			Set<RepositoryListEntry> selected = new HashSet<>(repos);
			selected.retainAll(frame.getSelection());
			if(selected.isEmpty()) return;
			
			frame.removeFromSelection(selected);
		}, repos -> {
			String title;
			String text;
			
			int size = repos.size();
			// With two or more repositories only the count is shown, for example "3 repositories
			// could not be removed."; with one, the message names it under the id ending in 1. The
			// callback only runs for a non-empty set, so getOnlyElement always sees exactly one
			// entry.
			if(size > 1) {
				title = "sgRepositoryRemoveFailed";
				text = size + " repositories could not be removed.";
			}
			else {
				title = "sgRepositoryRemoveFailed1";

				RepositoryListEntry repo = (RepositoryListEntry)CollectionUtils.getOnlyElement((Iterable)repos);
				text = "The repository '" + repo.getName() + "' could not be removed.";
			}
			
			MessageDialog2.warn(title, "Remove", text, "This could happen if the repository is open in another window or currently commands are executed.", false, owner).show(OptionHandler.NO_OP);
		}));
	}

	public void updateFavoriteMenu(Action action, Set<RepositoryListEntry> repositories) {
		// An empty set counts as all not favorite, so the label reads "Mark as Favorite".
		action.setText(allNotFavorite(repositories)
				? "Mark as Favorite"
				: "Unmark as Favorite");
	}

	public void toggleFavorite(@NotNull Set<RepositoryListEntry> repositories) {
		// A single favorite in a mixed set makes markFavorite false, so the whole set is passed
		// with false.
		boolean markFavorite = allNotFavorite(repositories);
		
		repositoryManager.runReadOnly(() -> repositoryManager.setOpen(repositories, markFavorite));
	}
	
	/**
	 * Builds the question and a dialog id suffix from the counts. One repository "a" with two
	 * groups gives "Do you want to remove the repository "a" and 2 groups?" and the id
	 * sgRepositoryRemoveSingleRepoMultiGroup; two empty sets give "Do you want to remove?" and
	 * sgRepositoryRemove.
	 */
	private void confirmRemove(Set<RepositoryListEntry> repositories, Set<ExpandableNode> groups, Runnable runnable) {
		StringBuilder text = new StringBuilder();
		text.append("Do you want to remove");

		StringBuilder option = new StringBuilder();
		if(repositories.size() == 1) {
			RepositoryListEntry repo = repositories.iterator().next();

			text.append(" the repository \"").append(repo.getName()).append("\"");
			option.append("SingleRepo");
		}
		else if(repositories.size() > 1) {
			text.append(" ").append(repositories.size()).append(" repositories");
			option.append("MultiRepo");
		}
		if(repositories.size() > 0 && groups.size() > 0)
			text.append(" and");
		if(groups.size() == 1) {
			ExpandableNode group = groups.iterator().next();

			text.append(" the group \"").append(group.getName()).append("\"");
			option.append("SingleGroup");
		}
		else if(groups.size() > 1) {
			text.append(" ").append(groups.size()).append(" groups");
			option.append("MultiGroup");
		}
		text.append("?");

		// The description has one sentence per kind being removed, joined by a space when both
		// kinds are present.
		StringBuilder description = new StringBuilder();
		if(repositories.size() > 0)
			description.append("This will keep the repositories on disk, but just let ").append(AppInfo.getName()).append(" forget about them.");
		if(repositories.size() > 0 && groups.size() > 0)
			description.append(" ");
		if(groups.size() > 0)
			description.append("Repositories inside a removed group will be moved out of the group.");

		OptionDialog.show("sgRepositoryRemove" + option, "Remove", text.toString(), description.toString(), "Remove", confirmations, "remove.repositoryOrGroup", owner, runnable);
	}
	
	private void removeWithCallbacks(Set<RepositoryListEntry> repositories, Set<ExpandableNode> groups, Consumer<Set<RepositoryListEntry>> onRemovable, Consumer<Set<RepositoryListEntry>> onBlocked) {
		// The membership checks, the callbacks and removeAll all run within one runReadOnly call.
		repositoryManager.runReadOnly(() -> {
			Set<RepositoryListEntry> repos = new HashSet<>(repositories);
			// Entries the manager no longer lists are dropped first, so they are neither removed
			// nor reported.
			repos.retainAll(repositoryManager.getRepositories());
			
			Set<RepositoryListEntry> removable = new HashSet<>(repos);
			// removable keeps only the repositories whose isInUse is true, and these go to the
			// first callback.
			removable.removeIf(repo -> !repo.isInUse());
			if(removable.size() > 0)
				onRemovable.accept(Collections.unmodifiableSet(removable));
			// The filter runs again after that callback, so only repositories still in use are
			// kept out of removeAll and passed to the second callback.
			removable.removeIf(repo -> !repo.isInUse());
			
			repos.removeAll(removable);
			
			Set<ExpandableNode> groupSet = new HashSet<>(groups);
			groupSet.retainAll(repositoryManager.getGroups());
			
			// removeAll is skipped when no repository and no group is left.
			if(repos.size() + groupSet.size() > 0)
				repositoryManager.removeAll(repos, groupSet);
			
			if(removable.size() > 0)
				onBlocked.accept(removable);
		});
	}

	/**
	 * Returns false at the first favorite found and true otherwise, including for an empty set.
	 */
	private static boolean allNotFavorite(Set<RepositoryListEntry> repositories) {
		boolean allNotFavorite = true;
		for(RepositoryListEntry repo : repositories) {
			if(!repo.isFavorite()) continue;
			
			allNotFavorite = false;
			break;
		}
		return allNotFavorite;
	}
}
