package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads the dictionaries of a checker in the background and then runs the listener on the SWT
 * thread. Each checker is loaded at most once; if that fails, the user is told and the checker
 * keeps finding nothing.
 */
final class SpellCheckLoader extends Thread {

	private static final Set started = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

	private final SpellChecker checker;
	private final ShellScope context;
	private final Runnable loadListener;

	SpellCheckLoader(SpellChecker checker, String name, ShellScope context, Runnable loadListener) {
		super(name);
		this.checker = checker;
		this.context = context;
		this.loadListener = loadListener;
		setDaemon(true);
	}

	@Override
	public void start() {
		// A load that runs or ran already is not started again.
		if (!started.add(checker)) {
			return;
		}
		super.start();
	}

	@Override
	public void run() {
		final SpellCheckDictionaries dictionaries;
		try {
			dictionaries = new SpellCheckDictionaries(checker.getSortedDictionaries(), checker.getManager().getUserWordsFile());
		} catch (Exception e) {
			SpellChecker.log.error("Failed to load the dictionaries", e);
			MessageDialogs.showErrorLater("sgSpellCheckLoadFailed", SpellCheckStrings.getSpellCheckerTitle(), "Failed to load the spell check dictionaries.",
			                        String.valueOf(e.getMessage()), false, context);
			return;
		}
		synchronized (checker) {
			checker.dictionaryProvider = dictionaries;
		}
		DisplayManager.asyncExec(loadListener);
	}

}
