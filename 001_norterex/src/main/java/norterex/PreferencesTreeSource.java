/*
 * ToolContext for the external tools page. Each method builds a new GitEnvironmentProperties from
 * the page's global settings and the application paths and delegates to it; no result is cached
 * here.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class PreferencesTreeSource implements ToolContext {

  final PreferencesPage page;
  final AppPaths appPaths;

  PreferencesTreeSource(PreferencesPage page, AppPaths appPaths) {
    this.page = page;
    this.appPaths = appPaths;
  }

  @NotNull
  @Override
  public Map getVariables() {
    return new GitEnvironmentProperties(page.context, appPaths).getVariables();
  }


  @NotNull
  @Override
  public Collection getSelectedFiles() {
    return new GitEnvironmentProperties(page.context, appPaths).getSelectedFiles();
  }


  @Override
  public String getTitle() {
    return new GitEnvironmentProperties(page.context, appPaths).getTitle();
  }

}
