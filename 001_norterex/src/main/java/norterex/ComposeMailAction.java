package norterex;

/**
 * Context-menu action that composes a mail to the address of a mailto link through its handler.
 */
class ComposeMailAction extends Action {
	final Pair<String, String> mail;
	final CommitLinkHandler handler;

	/**
	 * The owner becomes the handler, and the mail pair is passed unchanged to composeMail.
	 */
	ComposeMailAction(CommitLinkHandler owner, String text, Pair<String, String> mail) {
		super(text);
		handler = owner;
		this.mail = mail;
	}

	@Override
	protected void execute() {
		handler.composeMail(mail);
	}
}
