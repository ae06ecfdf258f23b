package norterex;

/**
 * Told by a {@link RunnableQueue} when a runnable starts and ends, and after every change of the
 * queue's content.
 */
interface QueueListener {
    void onRunStart(Runnable runnable);

    void onRunEnd(Runnable runnable);

    /**
     * Fires after any content change, not only when a run starts or ends.
     */
    void onChanged();
}
