/*
 * Author-editing menu entry for the log window, built on a single EditAuthorSupport.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu entry that hands matching and execution for authors to EditAuthorSupport.
 */
public final class LogEditAuthorAction extends AbstractTreeFilter {

	private final EditAuthorSupport authorEditor;

	public LogEditAuthorAction(@NotNull LogWindowSelection selection, @NotNull ActionContext3 context, @NotNull ActionOptions options, @NotNull RewriteCallback callback) {
		super("Edit Author", selection, context, options);
		this.authorEditor = new EditAuthorSupport(context, options, callback);
		// The support must exist before its createMenuItem is called with this action, and that
		// call yields the key stroke.
		this.setKeyStroke(this.authorEditor.createMenuItem(this));
	}

	@Override
	protected boolean matches(@NotNull CommitSelection3 selection) {
		return this.authorEditor.isEnabled(selection);
	}

	@Override
	protected void applyNode(@NotNull CommitSelection3 selection) {
		this.authorEditor.run(selection);
	}
}
