/*
 * Base for the copy actions. It checks a branch node's selection to decide whether copying
 * applies, collects one string per selected item through the subclass's formatPath, and puts the
 * sorted, de-duplicated lines on the clipboard. Subclasses choose only the format. isEnabled and
 * perform cast the component to BranchNode3 and hand off to isApplicable and copyToClipboard.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class CopyPathAction extends ContextActionItem {

	/**
	 * Shared by every subclass. The relative-path action reads it to decide whether to swap
	 * slashes.
	 */
	static final BooleanProperty useBackslash = new UseBackslashProperty();

	protected abstract String formatPath(TaskContext taskContext);

	public static Action forFullPath(final BranchNode3 node) {
		return new CopyFullPathAction(node);
	}

	public static Action forRelativePath(final BranchNode3 node) {
		return new CopyRelativePathAction(node);
	}

	public static Action forName(final BranchNode3 node) {
		return new CopyNodeNameAction(node);
	}

	CopyPathAction(@NotNull final BranchNode3 branchNode3) {
		super(branchNode3);
		this.initialize();
	}

	/**
	 * True when there are selected entries or, failing that, at least one selected ref or tree
	 * entry.
	 */
	protected final boolean isApplicable(@NotNull final BranchNode3 branchNode3) {
		if (branchNode3.getEntries().isNotEmpty()) {
			return true;
		}
		final RepositoryListSelection refSelection = branchNode3.getState();
		final RepositorySelection treeEntries = branchNode3.getRepositorySelection();
		return refSelection.countRefs() > 0 || treeEntries.getEntries().size() > 0;
	}

	@Override
	protected boolean allowsMultiple() {
		return true;
	}

	protected final void copyToClipboard(@NotNull final BranchNode3 branchNode3) {
		final RepositorySelection treeEntries = branchNode3.getRepositorySelection();
		final ItemList3 itemList = branchNode3.getEntries();
		final RepositoryListSelection refSelection = branchNode3.getState();
		// The set drops duplicates, so two items that format to the same string give one line.
		final Set set = new HashSet();
		final Collection items = itemList.getEntries();
		// Selected entries take precedence: refs and tree entries are only used when no entries
		// are selected.
		if (items.size() > 0) {
			for (final ReadOnlyVcsNode item : (Collection<ReadOnlyVcsNode>) items) {
				set.add(this.formatPath(item.getTarget()));
			}
		} else {
			for (final RepositoryListEntry repository : (Set<RepositoryListEntry>) refSelection.getRefs()) {
				set.add(this.formatRepository(repository));
			}
			for (final RootVcsNode entry : (List<RootVcsNode>) treeEntries.getEntries()) {
				set.add(this.formatPath(entry.getTarget()));
			}
		}
		final List sortedNaturalCopy = CollectionUtils.sortedNaturalCopy(set);
		// Lines are joined with a newline between them and none at the end, so three strings give
		// two separators. With nothing collected, an empty string is copied.
		final StringBuilder sb = new StringBuilder();
		for (final String s : (List<String>) sortedNaturalCopy) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(s);
		}
		DisplayManager.copyToClipboard(sb.toString());
	}

	/**
	 * Default form for a selected repository: its absolute path, made into a root-level task
	 * context and passed through formatPath.
	 */
	protected String formatRepository(final RepositoryListEntry repository) {
		return this.formatPath(ChangedEvent.create(repository.getAbsolutePath(), FsPath.ROOT));
	}

	@Override
	protected boolean isEnabled(@NotNull final CommandAwareComponent component) {
		return this.isApplicable((BranchNode3) component);
	}

	@Override
	protected void perform(@NotNull final Object o) {
		this.copyToClipboard((BranchNode3) o);
	}
}
