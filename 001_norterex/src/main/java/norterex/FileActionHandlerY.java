package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context menu of the files of a working tree window; external tools that take files run on the
 * selected files.
 */
final class FileActionHandlerY extends RepositoryMenuBuilder {
	final WorkTreeFrame frame;

	FileActionHandlerY(WorkTreeFrame frame, ActionRegistry actions, ToolRegistry tools) {
		super(actions, tools);
		this.frame = frame;
	}

	@Override
	@Nullable
	protected Action createItem(@NotNull ExternalTool tool) {
		// Tools that cannot take files are left out of the menu by returning null.
		if (!tool.acceptsFiles()) {
			return null;
		}
		// The window's branch node, where the repositories menu passes its own node instead.
		return new RepositoryListItem(tool, this.frame.actionEnvironment, this.frame.appContext.getCompareManager(), this.frame.branchNode);
	}
}
