package norterex;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The Log window's repositories view: the known repositories, those the window has open in bold,
 * each open one holding the window's model of its log. The model registry selects repositories
 * in it.
 */
final class LogRepositoryTree extends TrackingRepoTreePanel implements RepositoryTreeModel {

	LogRepositoryTree(@NotNull RepositoryLocator locator, @NotNull TreeNodeRegistry models, @NotNull MutableRegistry stateStore) {
		super(new TreeDecorator(value -> null, stateStore, (node, sink) -> ColorHelper.applyColor((StyledTextSink) sink, ((RepoNode) node).getRepository().getColor())),
				new EntryChildrenProvider(), locator, models, stateStore, ViewMode.log);
	}

	@NotNull
	FocusGroupPanel createTab(@NotNull FocusGroup focusGroup) {
		return new FocusGroupPanel("repositories", "Repositories", focusGroup) {
			@NotNull
			@Override
			protected Control createControl(@NotNull Composite parent) {
				BorderedPanel panel = BorderedPanel.withBorderIfEnabled(parent);
				LogRepositoryTree.this.createControl(panel.getBorderComposite());
				setupSearch();
				resetSelection();
				return panel.getContentComposite();
			}

			@Override
			protected Set getControls() {
				return Collections.singleton(getControl());
			}
		};
	}

	@Override
	protected void onNodeAdded(Object node) {
	}

	@Override
	protected void onNodeRemoved(Object node) {
	}

	@Override
	protected Collection getChildren(Object node) {
		return ((ModelRegistry) node).getKeys();
	}

	@Override
	protected boolean isCloseable(Object node) {
		return !Files.isDirectory(((ModelRegistry) node).getPath());
	}

	@NotNull
	@Override
	public List getRepositories() {
		return new ArrayList(getItemKeys());
	}

	@Override
	public void selectRepositories(@NotNull Set repositories) {
		selectItems(repositories);
	}

	@Override
	public void updateTree(@NotNull ModelRegistry model) {
		reloadTree();
	}
}
