/*
 * Reference label contract: remote, tag and symbolic flags, full and short names, optional
 * signature type and target, and visibility per ValueSink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphRefLabel {
    boolean isRemote();

    boolean isTag();

    @Nullable
    SignatureType getSignatureType();

    boolean isSymbolic();

    @NotNull
    String getFullName();

    @NotNull
    String getShortName();

    @Nullable
    LogDetails getTarget();

    boolean isVisibleIn(@NotNull ValueSink valueSink);
}
