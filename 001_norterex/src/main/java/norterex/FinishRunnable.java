/*
 * Finishes a compare run. It applies the task's result to the model first, then refreshes the
 * model and its line colors, so both refreshes see the new data.
 */
package norterex;

class FinishRunnable implements Runnable {
    final CompareModel owner;
    final CompareExecutorContext task;

    FinishRunnable(final CompareModel owner, final CompareExecutorContext task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        this.task.applyTo(this.owner);
        this.owner.refresh();
        this.owner.lineColors.refresh();
    }
}
