package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping of the Windows call that returns the system default UI language id.
 */
interface SystemLanguageApi extends StdCallLibrary {
  short GetSystemDefaultUILanguage();
}
