package norterex;

/**
 * Editor action that adds a word to the user's own word list and rechecks the text.
 */
class AddToDictionaryAction extends Action {

	final SpellChecker checker;
	final SpellCheckHighlighter highlighter;
	final String word;
	final ShellScope context;

	AddToDictionaryAction(SpellChecker checker, SpellCheckHighlighter highlighter, String word, ShellScope context) {
		super(SpellCheckStrings.getAddToDictionaryLabel());
		this.checker = checker;
		this.highlighter = highlighter;
		this.word = word;
		this.context = context;
	}

	@Override
	protected void execute() {
		try {
			checker.addWord(word);
		} catch (Exception e) {
			SpellChecker.log.error("Failed to add '" + word + "' to the dictionary", e);
			MessageDialogs.showErrorLater("sgSpellCheckAddWordFailed", SpellCheckStrings.getSpellCheckerTitle(), "Failed to add '" + word + "' to the dictionary.",
			                        String.valueOf(e.getMessage()), false, context);
			return;
		}
		highlighter.recheck();
	}

}
