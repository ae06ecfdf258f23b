/*
 * Immutable chain of checkout steps. Each node records its task's file path, the checkout target
 * it reaches, the source it came from and its parent node. of starts a chain at depth 0, and child
 * adds one level. rebase either replaces the last step or appends a new one. Equality and hashing
 * compare the whole chain recursively through parent.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkflowPath {
    /**
     * Null only for a root made by of; source is then null too.
     */
    private final WorkflowPath parent;
    private final CheckoutParams source;
    /**
     * 0 for a root; child adds one to the parent's depth.
     */
    private final int depth;
    private final FilePath task;
    private final CheckoutParams target;

    public static WorkflowPath of(@NotNull FilePath pathLocation, @NotNull CheckoutParams target) {
        return new WorkflowPath(null, null, 0, pathLocation, target);
    }

    public static WorkflowPath child(@NotNull WorkflowPath parent, @NotNull CheckoutParams source, @NotNull FilePath pathLocation, @NotNull CheckoutParams target) {
        return new WorkflowPath(parent, source, parent.depth + 1, pathLocation, target);
    }

    /**
     * Moves a path onto another target. When from is the path's own target, the last step is
     * replaced and keeps its parent and source; otherwise the target is reached from the path at
     * from, one level deeper.
     */
    public static WorkflowPath rebase(@NotNull WorkflowPath path, @NotNull CheckoutParams from, @NotNull FilePath pathLocation, @NotNull CheckoutParams target) {
        // Example: take a path at depth 2 with target T. Rebasing from T gives a depth-2 node
        // under the same parent and source, while any other from gives a depth-3 child of the
        // path. A root rebased from its own target becomes a new root.
        if (!from.equals(path.target)) {
            return child(path, from, pathLocation, target);
        }
        return path.parent != null ? child(path.parent, path.source, pathLocation, target) : of(pathLocation, target);
    }

    private WorkflowPath(@Nullable WorkflowPath parent, @Nullable CheckoutParams source, int depth, @NotNull FilePath task, @NotNull CheckoutParams target) {
        this.parent = parent;
        this.source = source;
        this.task = task;
        this.target = target;
        this.depth = depth;
    }

    /**
     * Joins task and target without a separator, leaving out parent, source and depth.
     */
    public String toString() {
        return task.toString() + target.toString();
    }

    public boolean equals(Object other) {
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        } else {
            WorkflowPath wP = (WorkflowPath)other;
            return Objects.equals(parent, wP.parent)
                    && Objects.equals(source, wP.source)
                    && depth == wP.depth
                    && Objects.equals(task, wP.task)
                    && Objects.equals(target, wP.target);
        }
    }

    /**
     * XORs the same fields that equals compares, recursing through the parent chain, so equal
     * paths hash equally.
     */
    public int hashCode() {
        int hash = parent != null ? parent.hashCode() : 0;
        hash ^= source != null ? source.hashCode() : 0;
        hash ^= depth;
        hash ^= task.hashCode();
        hash ^= target.hashCode();
        return hash;
    }

    @NotNull
    public FilePath getTask() {
        return this.task;
    }

    /**
     * The root of the repository the task's file lies in.
     */
    @NotNull
    public Path getRootPath() {
        return this.task.getRootPath();
    }

    @NotNull
    public CheckoutParams getTarget() {
        return this.target;
    }

    /**
     * The filesystem path of the target checkout.
     */
    @NotNull
    public FsPath getState() {
        return this.target.getPath();
    }

    @Nullable
    public WorkflowPath getParent() {
        return this.parent;
    }

    public int getDepth() {
        return this.depth;
    }
}
