package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class OpenRepositoriesTask implements ConfigTask {

    private final ContentMerger rebaseFactory;
    private final List repositories;

    public OpenRepositoriesTask(@NotNull List repositories, @NotNull ContentMerger rebaseFactory) {
        this.repositories = repositories;
        this.rebaseFactory = rebaseFactory;
    }

    @Override
    public EdtTask run(@NotNull RepositoryClientFactory environmentFactory, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag, @NotNull ShellScope scope) throws CancelledException4, GitException {
        OperationsLog.info("Open " + repositories);
        List tasks = new ArrayList();
        for(TaskContext taskContext : new ProgressIterable<TaskContext>(repositories, progressSink)) {
            // A raised cancel flag throws before the next repository is resolved, so no partial
            // task list is returned.
            CancelledException4.throwIfRaised(cancelFlag);
            EdtTask task = rebaseFactory.resolve(taskContext, scope);
            // Repositories that resolve to null add no work.
            if(task != null) {
                tasks.add(task);
            }
        }
        return scope2 -> {
            for(EdtTask task : (List<EdtTask>)tasks)
                task.runInEdt(scope2);
        };
    }
}
