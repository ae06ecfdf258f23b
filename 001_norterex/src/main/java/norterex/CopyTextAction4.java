package norterex;

class CopyTextAction4 extends Action {

	final PathRef path;

	CopyTextAction4(MenuActions menuActions, String name, PathRef path) {
		super(name);
		this.path = path;
	}

	@Override
	protected void execute() {
		// The clipboard receives the absolute form of the stored path.
		DisplayManager.copyToClipboard(PathUtils.getAbsolutePath(this.path.getPath()));
	}
}
