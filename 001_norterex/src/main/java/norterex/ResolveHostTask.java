/*
 * Action that calls the session's canMark with the cache repository's source and the commit id
 * given at construction; the call's result is not used.
 */
package norterex;

class ResolveHostTask extends Action
{
    final HostingDataCache cache;
    final Sha1Digest ref;
    final AbstractPullRequestProvider session;

    ResolveHostTask(AbstractPullRequestProvider session, String name, HostingDataCache cache, Sha1Digest ref)
    {
        super(name);
        this.session = session;
        this.cache = cache;
        this.ref = ref;
    }

    @Override
    protected void execute()
    {
        session.canMark(cache.getRepository().getSource(), ref);
    }
}
