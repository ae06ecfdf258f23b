package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context menu of the repositories tree of a working tree window; external tools that take
 * directories run on the selected repositories.
 */
final class FileActionHandlerX extends AbstractSettingsWriter {
	/**
	 * Holds the window whose action environment and compare manager the menu items use.
	 */
	final WorkTreeFrame frame;
	final BranchNode3 node;

	FileActionHandlerX(WorkTreeFrame frame, ActionRegistry actions, ToolRegistry tools, boolean local, BranchNode3 node, RepositoryLocator locator, ShellScope scope) {
		super(actions, tools, local, node, locator, scope);
		this.frame = frame;
		this.node = node;
	}

	@Override
	@Nullable
	protected Action createItem(@NotNull ExternalTool tool) {
		// Tools that cannot take directories are left out of the menu by returning null.
		if (!tool.acceptsDirectories()) {
			return null;
		}
		// The item gets the tree node, so the tool runs on the repositories selected there.
		return new RepositoryListItem(tool, this.frame.actionEnvironment, this.frame.appContext.getCompareManager(), this.node);
	}
}
