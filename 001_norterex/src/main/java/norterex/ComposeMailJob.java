/*
 * Feeds an EmailClientOpener from a mailto pair, reading the address from the pair's first element
 * and the subject from its second.
 */
package norterex;

import java.util.concurrent.Executor;

class ComposeMailJob extends EmailClientOpener
{
  final Pair mail;

  ComposeMailJob(CommitLinkHandler owner, Executor executor, Pair mail)
{
    super(executor);
    this.mail = mail;
  }

  @Override
  protected String getAddress()
  {
    return (String)mail.first;
  }

  @Override
  protected String getSubject()
  {
    return (String)mail.second;
  }
}
