package norterex;

class LangIds {
  /**
   * Low 10 bits are the primary language; for example, 0x0804 & 0x3FF = 4.
   */
  protected static int primaryLanguage(short langId) {
    return langId & 0x3FF;
  }

  /**
   * Sub-language bits are ignored, so every variant with primary language 4 matches.
   */
  protected static boolean isChineseLanguage(short langId) {
    int chineseLanguage = 4;
    return (primaryLanguage(langId) == 4);
  }
}
