/*
 * Builds the context menu for a changed-files panel. When the panel is anchored at the workspace,
 * the base menu is used. Otherwise it adds a fixed sequence of action ids in four groups, with
 * addItems called after the first group. createItem turns each external tool that accepts files
 * into a node bound to this revision, the diff options and the command and shell context.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangeNodeFactory extends RepositoryMenuBuilder {

	final ChangedFilesPanel config;
	final LogWindowSelection revision;
	final ContentMerger diffOptions;
	final ActionContext3 context;

	ChangeNodeFactory(ChangedFilesPanel config, ActionRegistry actionRegistry, ToolRegistry toolRegistry, LogWindowSelection revision, ContentMerger diffOptions, ActionContext3 context) {
		super(actionRegistry, toolRegistry);
		this.config = config;
		this.revision = revision;
		this.diffOptions = diffOptions;
		this.context = context;
	}

	@Override
	protected void populate(@NotNull TreeNavigator tree) {
		// Any anchor other than WORKSPACE gets the fixed sequence below, with clearSelection
		// called between the groups.
		if (this.config.anchor == FileLocation.WORKSPACE) {
			super.populate(tree);
		} else {
			tree.select(ActionIds.showChanges);
			tree.select(ActionIds.compareWithWorkingTree);
			tree.select(ActionIds.open);
			addItems(tree);
			tree.clearSelection();
			tree.select(ActionIds.saveAs);
			tree.select(ActionIds.log);
			tree.select(ActionIds.annotate);
			tree.select(ActionIds.investigate);
			tree.clearSelection();
			tree.select(ActionIds.cherryPick);
			tree.select(ActionIds.revert);
			tree.select(ActionIds.branchSplitFiles);
			tree.select(ActionIds.rollbackTo);
			tree.clearSelection();
			tree.select(ActionIds.copyPath);
			tree.select(ActionIds.copyRelativePath);
			tree.select(ActionIds.copyName);
		}

	}

	@Override
	@Nullable
	protected Action createItem(@NotNull ExternalTool tool) {
		// A tool that does not accept files yields null, so only file-accepting tools get a node.
		if (!tool.acceptsFiles()) {
			return null;
		}
		return TreeNodeFactory.createNode(tool, this.revision, this.diffOptions, this.context.getCommandContext(), this.context.getShellScope());
	}
}
