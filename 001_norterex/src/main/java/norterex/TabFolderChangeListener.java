/*
 * Relabels tabs when a repository changes: for a RepositoryListEntry node, every tab whose
 * getRepository is that entry, compared by identity, gets updateTabLabel, and other node types are
 * ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TabFolderChangeListener implements RepositoryEventListener {
	final RepositoryTabFolder folder;

	TabFolderChangeListener(RepositoryTabFolder repositoryTabFolder) { folder = repositoryTabFolder; }

	@Override
	public void nodeChanged(@NotNull NamedNode node) {
		if (node instanceof RepositoryListEntry) {
			RepositoryListEntry repository = (RepositoryListEntry)node;
			for (TabBarItem item : folder.tabFolder.getItems()) {
				RepositoryTab tab = (RepositoryTab)item.getData();
				if (tab.getRepository() == repository) {
					folder.updateTabLabel(tab);
				}
			}
		}
	}
}
