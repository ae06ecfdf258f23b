package norterex;

import com.sun.jna.Native;

class UiLangChecker {
  /**
   * Loads kernel32 on each call and tests the user's default UI language.
   */
  protected static boolean isCjkUiLanguage() {
    UiLanguageApi api = Native.<UiLanguageApi>load("kernel32", UiLanguageApi.class);
    short uiLang = api.GetUserDefaultUILanguage();
    return LangIds.isChineseLanguage(uiLang);
  }
}
