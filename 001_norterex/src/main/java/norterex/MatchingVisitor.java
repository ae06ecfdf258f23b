/*
 * A commit visitor that passes copies of matching commits to a consumer. visit asks the RefMatcher
 * about each node and flag. Only on a match does it make a mutable copy, carry over the node's
 * info, call clearFresh and hand the copy on. visit returns whether the commit matched. start does
 * nothing, and isSingleUse reports false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class MatchingVisitor implements CommitVisitor {
    private final CommitNodeCopier factory;
    private final CommitConsumer consumer;
    private final RefMatcher matcher;

    public MatchingVisitor(CommitNodeCopier factory, CommitConsumer consumer, RefMatcher matcher) {
        this.factory = factory;
        this.consumer = consumer;
        this.matcher = matcher;
    }

    @Override
    public boolean visit(CommitNode commitNode, Sha1Digest[] ids, Flag flag) throws GitException {
        if (!this.matcher.doesMatch(commitNode, flag)) {
            return false;
        } else {
            CommitNode commit = this.factory.createFrom(commitNode, true);
            commit.setInfo(commitNode.getInfo());
            commit.clearFresh();
            this.consumer.consume(commit);
            return true;
        }
    }

    @Override
    public void start(boolean initialRun, @NotNull CommitNodeFactory nodeFactory) {
        // nothing to prepare
    }

    @Override
    public boolean isSingleUse() {
        return false;
    }
}
