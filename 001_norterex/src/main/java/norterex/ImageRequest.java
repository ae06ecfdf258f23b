package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Avatar of one control: each load hands the cached image, or a placeholder, to the consumer at
 * once, and hands it again whenever the cache has fetched new images, until the control is
 * disposed.
 */
public final class ImageRequest {
    private final GravatarCache cache;
    private final Control control;
    private final int size;
    private final Consumer imageConsumer;
    /**
     * Stays false until load, so a cache callback before the first load delivers nothing.
     */
    private boolean loaded;
    @Nullable
    private String name;
    @Nullable
    private String email;

    ImageRequest(@NotNull GravatarCache cache, @NotNull Control control, int size, @NotNull Consumer imageConsumer) {
        this.cache = cache;
        this.control = control;
        this.size = size;
        this.imageConsumer = imageConsumer;
        // The cache calls deliver back for this control, which hands the image again after new
        // fetches.
        cache.addDisposeCallback(control, this::deliver);
    }

    /**
     * Without an email the consumer gets the transparent placeholder.
     */
    public void load(@Nullable String name, @Nullable String email) {
        this.name = name;
        this.email = email;
        this.loaded = true;
        deliver();
    }

    private void deliver() {
        // Before the first load there is nothing to show, and a disposed control must not get
        // images.
        if (!loaded || control.isDisposed()) {
            return;
        }
        AvatarLoadResult result = email != null
            ? cache.fetchImage(GravatarCache.getInitials(name, email), email, size)
            : cache.fetchImage("", "", size);
        imageConsumer.accept(result);
    }
}
