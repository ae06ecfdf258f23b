/*
 * Action that resolves a fixed path to its absolute form and copies it to the clipboard when run.
 */
package norterex;

class CopyTabPathAction extends Action {

	final PathRef path;

	CopyTabPathAction(MenuActions menuActions, String name, PathRef path) {
		super(name);
		this.path = path;
	}

	@Override
	protected void execute() {
		DisplayManager.copyToClipboard(PathUtils.getAbsolutePath(this.path.getPath()));
	}
}
