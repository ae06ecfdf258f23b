package norterex;

class CopyToStringAction extends Action {

	final ResourceUri value;

	CopyToStringAction(String name, ResourceUri value) {
		super(name);
		this.value = value;
	}

	@Override
	protected void execute() {
		// Hands the URL's toString form to BrowserLauncher.open; the clipboard is not used.
		BrowserLauncher.open(this.value.toString());
	}

}
