package norterex;

class CopyContentAction extends Action {

	final CloneUrl content;

	CopyContentAction(String name, CloneUrl content) {
		super(name);
		this.content = content;
	}

	@Override
	protected void execute() {
		// Uses asString, not toString, for the clipboard text.
		DisplayManager.copyToClipboard(this.content.asString());
	}

}
