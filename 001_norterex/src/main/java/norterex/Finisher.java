package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * May return null when there is no command handle to hand back.
 */
public interface Finisher {

    @Nullable
    CommandHandle finish(EdgeMultimap edges, ProgressMonitor2 secondaryMonitor, ProgressMonitor monitor) throws GitException;
}
