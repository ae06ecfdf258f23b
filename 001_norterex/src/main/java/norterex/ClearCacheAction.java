/*
 * Action that asks the page's Gravatar cache to clear itself; it is enabled only while the page's
 * gravatar checkbox is checked.
 */
package norterex;

class ClearCacheAction extends Action
{
  final UsageStatisticsPage page;

  ClearCacheAction(final UsageStatisticsPage page, final String name) {
    super(name);
    this.page = page;
  }

  @Override
  protected boolean isEnabled()
  {
    return this.page.gravatarCheckbox.isChecked();
  }

  @Override
  protected void execute()
  {
    this.page.cacheManager.requestClear();
  }
}
