/*
 * Fixed English labels and help text for the spell checker's user interface; each getter returns a
 * constant string.
 */
package norterex;

final class SpellCheckStrings {

	/**
	 * Also used as the name of the settings page.
	 */
	public static String getSpellCheckerTitle() {
		return "Spell Checker";
	}

	public static String getAddToDictionaryLabel() {
		return "Add to dictionary";
	}

	public static String getNameLabel() {
		return "Name";
	}

	public static String getDictionaryFileLabel() {
		return "Dictionary File";
	}

	public static String getDictionaryFileHelp() {
		return "Specify the MySpell dictionary file to use, e.g. *.dic from Mozilla Firefox' or Thunderbird's \"dictionary\" directory). The name is used when switching between different dictionaries.";
	}

	public static String getDictionaryFileHeader() {
		return "Dictionary File";
	}

	public static String getLanguageLabel() {
		return "Language";
	}

}
