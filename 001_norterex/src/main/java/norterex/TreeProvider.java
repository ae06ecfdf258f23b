package norterex;

import org.jetbrains.annotations.NotNull;

public interface TreeProvider extends ChangeSide {

    @NotNull
    Repository3 getTreeRoot();

    @Override
    @NotNull
    default TreeData getRoot() {
        return getTreeRoot();
    }
}
