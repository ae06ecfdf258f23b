/*
 * Keeps recent search and replace strings plus the case-sensitive and regular-expression flags,
 * loading them all from a PrefsNode in the constructor. Flag setters write through to the node at
 * once; the history getters return lists callers cannot modify.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Model for storing previously used search and replace strings.
 */
public class SearchHistoryModel {

  //
  // Members
  //

  private final RecentList previousSearches = new RecentList();
  private final RecentList previousReplaces = new RecentList();
  private final PrefsNode settings;

  private boolean caseSensitive;
  private boolean regularExpression;

  //
  // Constructors
  //

  public SearchHistoryModel(@NotNull final PrefsNode settings) {
    // The same node is kept for later writes by the setters and the add methods.
    this.settings = settings;
    previousSearches.load("previousSearches", settings);
    previousReplaces.load("previousReplaces", settings);
    // Both flags default to false when the node holds no stored value.
    caseSensitive = settings.getBoolean("caseSensitive", false);
    regularExpression = settings.getBoolean("regularExpression", false);
  }

  //
  // Access
  //

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public void setCaseSensitive(final boolean caseSensitive) {
    // Persisted immediately, so no separate save step is needed for the flag.
    this.caseSensitive = caseSensitive;
    settings.putBoolean("caseSensitive", caseSensitive);
  }

  public boolean isRegularExpression() {
    return regularExpression;
  }

  public void setRegularExpression(final boolean regularExpression) {
    this.regularExpression = regularExpression;
    settings.putBoolean("regularExpression", regularExpression);
  }

  public List<String> getPreviousSearches() {
    return Collections.unmodifiableList(previousSearches.getEntries());
  }

  public List<String> getPreviousReplaces() {
    return Collections.unmodifiableList(previousReplaces.getEntries());
  }

  //
  // Actions
  //

  public void addPreviousSearch(final String search, final int maximum) {
    // The maximum comes with each call, so the caller decides how long the list may grow.
    previousSearches.addRecent(search, maximum);
    previousSearches.removeFromStore("previousSearches", settings);
  }

  public void addPreviousReplace(final String replace, final int maximum) {
    previousReplaces.addRecent(replace, maximum);
    previousReplaces.removeFromStore("previousReplaces", settings);
  }
}
