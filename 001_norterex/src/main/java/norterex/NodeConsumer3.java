package norterex;

public interface NodeConsumer3 {
    /**
     * Return false to stop the visit early.
     */
    boolean consume(CommitNode3 node) throws GitException;
}
