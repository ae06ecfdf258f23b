/*
 * Fills the files context menu with repository open entries, then open entries followed by
 * external tool items only when the open action could be selected, then commit, ignore and log,
 * then the copy actions.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilesContextMenu extends ToolMenuContributor {

	final LogWindowSelection options;
	final ContentMerger commitModel;
	final ActionContext3 gitConfig;

	FilesContextMenu( ChangedFilesPanel panel, ActionRegistry actionRegistry, ToolRegistry toolRegistry, LogWindowSelection options, ContentMerger commitModel,
			ActionContext3 gitConfig ) {
		super( actionRegistry, toolRegistry );
		this.options = options;
		this.commitModel = commitModel;
		this.gitConfig = gitConfig;
	}

	@Override
	protected void populate( @NotNull TreeNavigator tree ) {
		tree.trySelect( ActionIds.repositoryOpen );
		tree.trySelect( ActionIds.repositoryOpenInNewWindow );
		if (tree.trySelect( ActionIds.open )) {
			this.addItems( tree );
		}

		tree.clearSelection();
		tree.trySelect( ActionIds.commit );
		tree.trySelect( ActionIds.ignore );
		tree.trySelect( ActionIds.log );
		tree.clearSelection();
		tree.trySelect( ActionIds.copyName );
		tree.trySelect( ActionIds.copyPath );
		tree.trySelect( ActionIds.copyRelativePath );
	}

	@Override
	@Nullable
	protected Action createItem( @NotNull ExternalTool tool ) {
		// Tools that do not accept directories get no item; the others get a node built from the
		// window selection, the merger, and the context's command context and shell scope.
		return !tool.acceptsDirectories() ? null : TreeNodeFactory.createNode( tool, this.options, this.commitModel, this.gitConfig.getCommandContext(), this.gitConfig
				.getShellScope() );
	}
}
