/*
 * Wraps a TabbedBar whose items carry RepositoryTab objects as data, and adds, inserts, replaces,
 * removes and selects those tabs. The tab list is rebuilt from the bar's items on each call. The
 * cached selectedTab is updated by the bar's selection listener and by setSelectedTab. A
 * TabFolderChangeListener registered with the repository locator relabels tabs when a repository
 * changes, and it is unregistered when the bar is disposed. Working-tree tabs without a slot to
 * replace are placed after their repository's tabs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryTabFolder {

	final TabbedBar tabFolder;

	private Runnable onSelectionChanged;

	/**
	 * Static, so all folders share one property instance; its value is read at each label update,
	 * not cached.
	 */
	private static final BooleanProperty DENOTE_WT_PROPERTY = new DenoteWtModificationsProperty();

	@Nullable
	private RepositoryTab selectedTab;

	public RepositoryTabFolder(final RepositoryLocator repoLocator, final Composite parent) {
		tabFolder = new TabbedBar("repository tab folder", parent);
		tabFolder.addSelectionListener(() -> {
			selectedTab = (RepositoryTab)tabFolder.getSelectedData();
			if (onSelectionChanged != null) {
				onSelectionChanged.run();
			}
		});

		final TabFolderChangeListener repositoryTabChangeListener;
		repositoryTabChangeListener = new TabFolderChangeListener(this);
		repoLocator.addListener(repositoryTabChangeListener);
		// Unregisters on dispose so later repository events no longer reach this folder or its
		// disposed bar.
		tabFolder.addListener(SWT.Dispose, event -> repoLocator.removeListener(repositoryTabChangeListener));
	}

	public Control getControl() {
		return tabFolder;
	}

	public void addTab(final RepositoryTab tab) {
		replaceTab(tab, null);
	}

	public void insertTabAfter(final RepositoryTab newTab, final RepositoryTab oldTab) {
		// indexOf gives -1 when oldTab is absent, so an index of 0 signals that case and the new
		// tab is appended; for example, oldTab at position 2 gives index 3.
		int index = getTabs().indexOf(oldTab) + 1;
		if (index == 0) {
			index = tabFolder.getItemCount();
		}
		tabFolder.insertItem(index, newTab.getTitle(), newTab);
	}

	public void replaceTab(@NotNull final RepositoryTab newTab, @Nullable final RepositoryTab oldTab) {
		int index = oldTab != null
			? getTabs().indexOf(oldTab)
			: -1;

		// When oldTab is present, it is removed and the new tab takes the same index; otherwise
		// the new tab is appended, or a working-tree tab goes right after its repository's block.
		if (index >= 0) {
			// tab index is the same
			removeTab(oldTab);
		} else {
			// insert into tab
			index = tabFolder.getItemCount();

			// if is working tree tab, try to insert after repository tab
			if (newTab.isWorkingTree()) {
				final int repositoryIndex = indexOfRepository(newTab.getRepository());
				if (repositoryIndex > 0) {
					index = repositoryIndex;
				}
			}
		}

		tabFolder.insertItem(index, newTab.getTitle(), newTab);
	}

	public void removeTab(@NotNull final RepositoryTab tab) {
		// if WT is selected, select repo first
		if (tabFolder.getSelectedData() == tab) {
			if (tab.isWorkingTree()) {
				TabBarItem repoItem = findItemForRepository(tab.getRepository());
				if (repoItem != null) {
					tabFolder.setSelectedItem(repoItem);
				}
			}
		}
		// findItemForTab throws BugException when the tab is not in the bar.
		findItemForTab(tab).dispose();
	}

	public void setOnSelectionChanged(final Runnable onSelectionChanged) {
		this.onSelectionChanged = onSelectionChanged;
	}

	@Nullable
	public RepositoryTab getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(@Nullable final RepositoryTab tab) {
		// Only the cached selection is compared; the bar's selection listener is what keeps that
		// cache in step with user clicks.
		if (selectedTab == tab) {
			return;
		}

		selectedTab = tab;
		if (tab != null) {
			tabFolder.setSelectedItem(findItemForTab(tab));
		} else {
			tabFolder.setSelectedItem(null);
		}
	}

	public void setTabHandler(@NotNull final TabHandler handler) {
		tabFolder.setHandler(handler);
	}

	public void setTabConsumer(@NotNull final Consumer consumer) {
		tabFolder.setItemConsumer(consumer);
	}

	public List<RepositoryTab> getTabs() {
		final List<RepositoryTab> tabs = new ArrayList<>();
		for (final TabBarItem item : tabFolder.getItems()) {
			tabs.add((RepositoryTab)item.getData());
		}
		return tabs;
	}

	public void updateTabLabel(@NotNull final RepositoryTab tab) {
		for (final TabBarItem item : tabFolder.getItems()) {
			if (item.getData() == tab) {
				String name = tab.getTitle();
				// The asterisk is added only when the property is on and the tab reports
				// working-tree modifications; for example, the title repo becomes "* repo".
				if (DENOTE_WT_PROPERTY.getValueSynchronized() && tab.hasWorkingTreeModifications()) {
					name = "* " + name;
				}

				item.setText(name);
				break;
			}
		}
	}

	/**
	 * Returns the index just past the run of tabs belonging to the repository, or -1 if none
	 * match. The run starts at the first matching tab and ends at the first non-matching tab after
	 * it; for example, tabs [A, B, B-wt, C] with repository B give 3.
	 */
	private int indexOfRepository(final RepositoryListEntry repository) {
		int index = -1;

		final List<RepositoryTab> tabs = getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			final RepositoryTab tab = tabs.get(i);
			if (index < 0 && tab.getTabRepository() == repository) {
				index = i + 1;
			} else if (tab.getRepository() == repository) {
				index = i + 1;
			} else if (index >= 0) {
				break;
			}
		}

		return index;
	}

	@NotNull
	private TabBarItem findItemForTab(@Nullable final RepositoryTab tabItem) {
		for (final TabBarItem item : tabFolder.getItems()) {
			final RepositoryTab tab = (RepositoryTab)item.getData();
			if (tab == tabItem) {
				return item;
			}
		}
		throw new BugException();
	}

	@Nullable
	private TabBarItem findItemForRepository(@Nullable final RepositoryListEntry repository) {
		for (final TabBarItem item : tabFolder.getItems()) {
			final RepositoryTab tab = (RepositoryTab)item.getData();
			// Returns the first item whose getTabRepository is the repository, compared by
			// identity; returns null when none matches.
			if (tab.getTabRepository() == repository) {
				return item;
			}
		}
		return null;
	}
}
