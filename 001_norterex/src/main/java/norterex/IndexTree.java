/*
 * Read-only view of a directory in the merged index tree: its id, child names, visits by name or
 * in full, own index entry and change flags.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexTree extends Node2 {
    @NotNull
    FsPath getTreeId();
    @NotNull
    List getChildren();
    void visitName(@NotNull String name, @NotNull IndexTreeVisitor visitor);
    void visit(@NotNull IndexTreeVisitor visitor);
    @Nullable
    IndexEntryView getInfo();
    boolean isChanged();
    boolean isFull();
}
