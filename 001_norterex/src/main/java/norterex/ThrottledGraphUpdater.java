/*
 * Each buildGraph call sends a newly built graph, paired with the filter, to the listener. This
 * happens only when a strategy was given and more than 300 ms have passed since the last send or
 * construction. The call always returns false. Example: constructed at 0 ms, with calls at 200 and
 * 301 ms, only the 301 ms call sends.
 */
package norterex;

import java.util.function.Consumer;

class ThrottledGraphUpdater implements GraphBuilder {
    final RebaseStrategy progress;
    final Consumer listener;
    final ViewFilter source;
    private long lastUpdate;

    
    ThrottledGraphUpdater(RebaseStrategy strategy, Consumer consumer, ViewFilter filter) {
        progress = strategy;
        listener = consumer;
        source = filter;
        lastUpdate = System.currentTimeMillis();
    }

    @Override
    public boolean buildGraph(int i, NodeCacheDelegate delegate, GraphFactory factory) throws GitException {
        long currentTimeMillis = System.currentTimeMillis();
        if (progress!=null && lastUpdate < currentTimeMillis-300L) {
            CommitGraph graph = factory.createGraph();
            listener.accept(new SideInfo(graph, source));
            lastUpdate = currentTimeMillis;
        }
        return false;
    }
}
