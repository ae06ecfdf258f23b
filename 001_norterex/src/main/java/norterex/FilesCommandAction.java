/*
 * Default action of the files table: the file handler may consume the current selection, and only
 * when it does not is the registry's show-changes action run.
 */
package norterex;

import com.miratra.norterex.ActionIds;

class FilesCommandAction extends Action {

	final FileActionHandler filesLoader;
	final ActionRegistryImpl repositoryView;

	FilesCommandAction( ChangedFilesPanel panel, FileActionHandler filesLoader, ActionRegistryImpl repositoryView ) {
		this.filesLoader = filesLoader;
		this.repositoryView = repositoryView;
	}

	@Override
	protected void execute() {
		if (this.filesLoader.handleSelection()) {
			return;
		}

		this.repositoryView.getAction( ActionIds.showChanges ).run();
	}
}
