package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping of GetUserDefaultUILanguage from kernel32, which returns a language id.
 */
interface UiLanguageApi extends StdCallLibrary {
  short GetUserDefaultUILanguage();
}
