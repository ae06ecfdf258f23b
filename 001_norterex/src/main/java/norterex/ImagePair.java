package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides of an image file to compare; a side is null where it has no image.
 */
public final class ImagePair {
    @Nullable
    public final ImageContent left;
    @Nullable
    public final ImageContent right;
    /**
     * Set even when both sides are null, so every pair names its file.
     */
    @NotNull
    public final FsPath path;

    public ImagePair(@Nullable ImageContent left, @Nullable ImageContent right, @NotNull FsPath path) {
        this.left = left;
        this.right = right;
        this.path = path;
    }
}
