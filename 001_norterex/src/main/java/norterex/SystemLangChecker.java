package norterex;

import com.sun.jna.Native;

class SystemLangChecker {
  /**
   * Loads kernel32 on each call and tests the system default language id.
   */
  protected static boolean isSystemLanguageCjk() {
    LangIdApi api = Native.<LangIdApi>load("kernel32", LangIdApi.class);
    short systemLang = api.GetSystemDefaultLangID();
    return LangIds.isChineseLanguage(systemLang);
  }
}
