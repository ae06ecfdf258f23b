package norterex;

/**
 * Provides the search history and its size limit.
 */
public interface SearchSettingsHolder {

  SearchHistoryModel getSearchHistory();

  /**
   * Size limit meant to be passed as maximum to the history add methods.
   */
  int getHistoryLimit();
}
