/*
 * Exposes the search history and its limit by reading both from the wrapped event's actions on
 * every call, so nothing is cached.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies search settings from the given configuration.
 *
 */
public final class ConfigAdapter implements SearchSettingsHolder
{
  private final UndoEvent config;

  public ConfigAdapter(@NotNull UndoEvent config)
  {
    this.config = config;
  }

  @Override
  public SearchHistoryModel getSearchHistory()
  {
    return config.getActions().getSearchHistory();
  }

  @Override
  public int getHistoryLimit()
  {
    return config.getActions().getHistoryLimit();
  }
}
