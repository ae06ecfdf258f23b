/*
 * Immutable bundle of the services behind the submodule compare view: both panes share its caches,
 * executor and message scope, and the compare callback uses its handler and submitter.
 */
package norterex;

import java.util.concurrent.Executor;

public class CompareContext
{
  final LogWindowOpener repo;
  final TaskSubmitter settings;
  final GravatarCache history;
  final DateFormatProvider fileCache;
  final Executor executor;
  final ShellScope messages;

  public CompareContext(LogWindowOpener repo, TaskSubmitter settings, GravatarCache history, DateFormatProvider fileCache, Executor executor, ShellScope messages)
  {
    this.repo = repo;
    this.settings = settings;
    this.history = history;
    this.fileCache = fileCache;
    this.executor = executor;
    this.messages = messages;
  }
}
