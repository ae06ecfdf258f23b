package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping of GetSystemDefaultLangID from kernel32, which returns a language id.
 */
interface LangIdApi extends StdCallLibrary {
  short GetSystemDefaultLangID();
}
