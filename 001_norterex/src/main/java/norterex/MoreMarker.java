/*
 * Ref label standing for further entries: it is local, not a tag and not symbolic, has no
 * signature type or target, and reports itself hidden in every sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A placeholder entry labelled "&lt;More&gt;" that stands for further choices.
 */
class MoreMarker implements GraphRefLabel {

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean isTag() {
        return false;
    }

    @Override
    @Nullable
    public SignatureType getSignatureType() {
        return null;
    }

    @Override
    public boolean isSymbolic() {
        return false;
    }

    @Override
    @NotNull
    public String getFullName() {
        return "<More>";
    }

    @Override
    @NotNull
    public String getShortName() {
        return '\uFFFF' + this.getFullName();
    }

    @Override
    public boolean isVisibleIn(@NotNull final ValueSink ValueSink) {
        return false; // Should always be hidden
    }

    @Override
    @Nullable
    public LogDetails getTarget() {
        return null;
    }

}
