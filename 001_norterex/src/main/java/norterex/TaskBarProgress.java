package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a window task progress.
 * There can only be a single progress per (Shell) window.
 * To retrieve the shell, we walk up the parent tree until there is
 * no more parent.
 * <p>
 * If there is no task bar at all, no instance is created.
 */
public final class TaskBarProgress
{
    /**
     * Get the task bar progress of a window.
     *
     * @param w the window to retrieve the task bar progress for
     * @return the progress or NULL
     */
    @Nullable
    public static TaskBarProgress forShell(@NotNull final Shell w)
    {
        final TaskBar taskBar=DisplayManager.getSystemTaskBar();
        if(taskBar==null){
            return null;
        }
        // Walks up to the top-level shell, because only that shell has a task bar item; all child
        // shells share its progress.
        Shell w2=w;
        while(true){
            final Shell shell=(Shell)w2.getParent();
            if(shell==null) break;
            w2=shell;
        }

        final TaskItem taskItem=taskBar.getItem(w2);
        if(taskItem==null){
            return null;
        }

        // One instance is cached per task item, so repeated calls for any shell of the window
        // share state.
        final Object data=taskItem.getData(Data_Key);
        if(data!=null){
            return (TaskBarProgress)data;
        }

        final TaskBarProgress p=new TaskBarProgress(taskItem);
        taskItem.setData(Data_Key, p);

        return p;
    }

    /**
     * Get a progress information for a window.
     *
     * @param w    the window to retrieve the task bar from
     * @return the progress or NULL if no task bar progress exists
     */
    @Nullable
    public static ProgressSink progressFor(@NotNull final Shell w)
    {
        final TaskBarProgress progress=forShell(w);
        // The sink reports over the given shell, even when the progress belongs to its top-level
        // shell.
        return progress!=null ? progress.createProgress(w) : null;
    }

    private final TaskItem taskItem;
    private int progressValue;
    /**
     * Error overrides the progress value while it is set.
     */
    private boolean error;

    private TaskBarProgress(@NotNull final TaskItem taskItem)
    {
        this.taskItem=taskItem;
    }

    public void setError(final boolean value)
    {
        if(value==error) return;
        error=value;
        refresh();
    }

    /**
     * Start the progress.
     */
    public void start()
    {
        setProgressValue(0);
    }

    /**
     * Removes the progress and the error state from the task item.
     */
    public void clear()
    {
        error=false;
        progressValue=0;
        refresh();
    }

    /**
     * Set a never-ending progress.
     */
    public void setIndeterminate()
    {
        // -1 marks indeterminate; refresh treats it specially.
        setProgressValue(-1);
    }

    /**
     * Set the progress in percent.
     *
     * @param percent 0 &lt;= percent &lt;= 100
     */
    public void setProgress(final int percent)
    {
        Assertions.assertTrue(percent>=0 && percent<=100);
        setProgressValue(percent);
    }

    /**
     * Set the progress as ratio of done to total steps.
     *
     * @param done  amount of steps done
     * @param total total amount of steps
     */
    public void setProgressRatio(final long done, final long total)
    {
        Assertions.assertTrue(done>=0);
        Assertions.assertTrue(total>0);
        Assertions.assertTrue(done<=total);
        // Rounds to the nearest percent; for example 1 of 3 gives 33 and 2 of 3 gives 67. The
        // clamp guards the result.
        setProgressValue(RangeUtils.clamp(0, (int)Math.round(100.0*done/total), 100));
    }

    /**
     * Create a progress sink.
     *
     * @param w the window over which to display the progress.
     * @return a progress reporting sink
     */
    public ProgressSink createProgress(@NotNull final Control w)
    {
        return new ProgressUpdater(this, w);
    }

    private void setProgressValue(final int p)
    {
        // Skips redundant updates of the native item.
        if(progressValue==p) return;

        progressValue=p;
        refresh();
    }

    private void refresh()
    {
        // The task item may outlive the window; updates after disposal are dropped.
        if(taskItem.isDisposed()) return;

        if(error){
            // Error is shown as a full bar in the error state.
            taskItem.setProgress(100);
            taskItem.setProgressState(SWT.ERROR);
        }else if(progressValue==-1){
            taskItem.setProgressState(SWT.INDETERMINATE);
        }else{
            taskItem.setProgress(progressValue);
            // 0 shows the default, empty state rather than a normal bar at zero.
            taskItem.setProgressState(progressValue>0 ? SWT.NORMAL : SWT.DEFAULT);
        }
    }

    /**
     * Key under which the instance is stored on the task item.
     */
    private static final String Data_Key="shellStatusBarIcon";
}
