package norterex;

import org.jetbrains.annotations.NotNull;

public interface TreeProvider extends TaskContext {

    @NotNull
    Repository3 getTreeRoot();

    @Override
    @NotNull
    default RepoPaths getLocation() {
        return getTreeRoot();
    }
}
