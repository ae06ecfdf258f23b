/*
 * Adapts one repository entry of a repositories frame to an editor host. findItem asks the
 * controller for an init handler whose callback shows just this repository in the frame.
 * Operations passed to addChangeListener become the controller refresher's template. The
 * repository client factory is the delegating provider given at construction, and each
 * getEdtExecutor call builds a new dispatcher over the frame and its shell scope.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class ProviderAdapter implements EditorHost {

	final RepoPanelController controller;
	final RepositoryListEntry repository;
	final DelegatingEnvironmentProvider provider;
	final RepositoriesFrame frame;

	ProviderAdapter(RepositoriesFrame frame, RepoPanelController controller, RepositoryListEntry repository, DelegatingEnvironmentProvider provider) {
		this.frame = frame;
		this.controller = controller;
		this.repository = repository;
		this.provider = provider;
	}

	@Override
	public CommandResult findItem(OperationSource operation) {
		RepoPanelController controller = this.controller;
		RepositoryListEntry repository = this.repository;
		return controller.createInitHandler(() -> this.frame.showRepositories(Collections.singleton(repository)));
	}

	@NotNull
	@Override
	public RepositoryClientFactory getRepository() {
		return this.provider;
	}

	@Override
	public void addChangeListener(@NotNull CommandOperation operation) {
		this.controller.getRefresher().setTemplate(operation);
	}

	@Override
	public void removeChangeListener(@NotNull RepositoryListEntry repository) {
		// ignore
	}

	@Override
	public EdtExecutor getEdtExecutor() {
		return new ComponentDispatcher(this.frame, this.frame.getShellScope());
	}

}
