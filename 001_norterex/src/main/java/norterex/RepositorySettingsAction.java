/*
 * Action that opens the Git settings dialog for a repository. When the selected entry has no
 * repository, it instead lets the user pick a new folder for it. runFor chooses between the two
 * paths. relocateRepository does its list changes inside the relocator's computeReadOnly call.
 * Afterwards it puts the new entry into the tree selection and calls confirmClose on it.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettingsAction extends RepositoryActionBase {
	private final RepositoryFrame tree;
	private final RepositoryLocator relocator;

	public static void openSettings(RepositoryInfo repository, boolean readOnly, ShellScope mc) {
		// readConfig gets a title for its use. A null config ends the call silently, without a
		// dialog.
		GitConfig config = readConfig(repository, "Repository Settings", mc);
		if(config == null) {
			return;
		}

		new RepositorySettingsDialog(config, readOnly, mc).show(OptionHandler.NO_OP);
	}

	public RepositorySettingsAction(
			@NotNull RepositoryFrame tree,
			@NotNull ActionContext2 actionContext,
			@NotNull ActionOptions actionOptions,
			@NotNull RepositoryLocator relocator
	) {
		super(actionContext, actionOptions);

		this.tree = tree;
		this.relocator = relocator;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext repositoryContext) {
		if(repositoryContext.getRepositoryOrNull() != null) {
			return true;
		}
		Set<RepositoryInfo> repositories = repositoryContext.getRepositories();
		Set<GraphNode> nodes = repositoryContext.getOtherNodes();
		// Without a resolved repository, the selection must be exactly one item. Example: one
		// repository and no other nodes gives 1 and enables; two items disable.
		return repositories.size() + nodes.size() == 1;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext repositoryContext) {
		ShellScope mc = repositoryModel.getShellScope();

		RepositoryInfo repository = repositoryContext.getRepositoryOrNull();
		if(repository == null) {
			// A selected entry with no usable repository is offered for relocation; with nothing
			// selected, the action does nothing.
			RepositoryListEntry file = repositoryContext.getState().getFirstRef();
			if(file == null) {
				return;
			}
			relocateRepository(file, mc);
		} else {
			openSettings(repository, false, mc);
		}
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext repositoryContext) {
		if(!isEnabledFor(repositoryContext)) {
			return false;
		}
		var statusModel = repositoryContext.getSelection().single();
		// A single selected item that reports status must be clean. Any other kind of item is
		// allowed once the action is enabled.
		return !(statusModel instanceof StatusHolder) || ((StatusHolder) statusModel).isClean();
	}

	private void relocateRepository(RepositoryListEntry file, ShellScope mc) {
		DirectoryChooser.show(
				file.getAbsolutePath(),
				"If the repository has been relocated, select its new location.",
				mc,
				path -> {
					RepositoryListEntry nodeToMove = (RepositoryListEntry) relocator.computeReadOnly(
							() -> {
								// Returning null after reopening the chooser makes the outer
								// callback stop before it touches the selection.
								if(relocator.findRepository(path) != null) {
									// the location is already taken, so ask again
									relocateRepository(file, mc);
									return null;
								}

								// The entry's group is read before the old entry is removed, so
								// the new entry can be added to the same group.
								ExpandableNode node = relocator.getGroup(file);

								for(DialogFrame window : (Collection<DialogFrame>) tree.getFrameManager().getFrames()) {
									if(!(window instanceof RepositoryFrame)) {
										continue;
									}

									RepositoryFrame model = (RepositoryFrame) window;
									if(!model.getSelection().contains(file)) {
										continue;
									}

									// The first matching window whose close state is not OK ends
									// the loop, and later windows keep the entry selected.
									if(model.getWindowCloseState() != WindowCloseState.OK) {
										break;
									}

									model.removeFromSelection(Collections.singleton(file));
								}

								// An entry still in use stays registered. A new entry with the
								// same name is added for the chosen path either way.
								if(!file.isInUse()) {
									relocator.removeRepository(file);
								}

								return relocator.addRepository(file.getName(), path, node);
							}
					);
					if(nodeToMove == null) {
						return;
					}

					// Raw set from the tree. The relocated node joins the current selection before
					// confirmClose receives it.
					Set set = tree.getSelection();
					set.add(nodeToMove);
					tree.confirmClose(set, nodeToMove, true, false);
				}
		);
	}
}
