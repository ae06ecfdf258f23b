package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefProvider {

    /**
     * Provider that never returns any refs.
     */
    RefProvider EMPTY = repo -> null;

    /**
     * Looks up refs for the given repository.
     * @param repo the repository.
     * @return the refs, or {@code null}.
     */
    @Nullable
    TreeSnapshot getOnRefs(@NotNull final CheckoutParams repo);
}
