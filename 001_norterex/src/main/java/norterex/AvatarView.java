/*
 * Shows an avatar in a custom-painted square control that starts with the cache's default image
 * and is updated through a GravatarCache image request fed by loadAvatar. A private cursor manager
 * holding a hand-cursor layer is added as a layer of the given manager. Each load result replaces
 * the image, repaints, stores the fingerprint and activates the hand cursor only when a click
 * listener exists and the result carries a fingerprint.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AvatarView {

  private final Composite container;
  private final ImageRequest avatarRequest;
  private Image avatarImage;
  @Nullable
  private String fingerprint;
  private boolean clickEnabled;

  public AvatarView(@NotNull final GravatarCache cache, final int avatarSize, @NotNull Composite parent, @NotNull CursorManager manager) {
    avatarImage = cache.getDefaultImage(avatarSize);
    Rectangle imgBounds = avatarImage.getBounds();
    // Example: avatarSize 64 with a DPI factor of 2 yields a 128-pixel square for both the size
    // hint and the painting.
    final int scaledSize = WidgetUtils.getDpiFactorOf(parent) * avatarSize;
    container = new Composite(parent, SWT.NO_BACKGROUND | SWT.NO_FOCUS);
    // the current image is always scaled from the bounds of the default image to the DPI-scaled size
    container.addListener(SWT.Paint, (e) -> {
      e.gc.setBackground(parent.getBackground());
      e.gc.fillRectangle(0, 0, scaledSize, scaledSize);
      if (avatarImage != null && !avatarImage.isDisposed()) {
        e.gc.drawImage(avatarImage, 0, 0, imgBounds.width, imgBounds.height, 0, 0, scaledSize, scaledSize);
      }
    });
    Sizes.setSizeHint(container, new Point(scaledSize, scaledSize));
    CursorManager m = new CursorManager("gravatar");
    m.addControl(container);
    final CursorRequest r = m.createLayer(SWT.CURSOR_HAND, 100, "gravatar");
    manager.addLayer(m, 100, "gravatarParent");
    avatarRequest = cache.newImageRequest(container, avatarSize, (Consumer<AvatarLoadResult>) (result) -> {
      // Results that arrive for an already disposed container are dropped.
      if (container.isDisposed()) return;
      avatarImage = result.image;
      container.redraw();
      fingerprint = result.fingerprint;
      r.setActive(clickEnabled && result.fingerprint != null);
    });
  }

  public Control getControl() {
    return container;
  }

  public void copyFingerprint() {
    // Registers a click action that hands the most recently loaded fingerprint to
    // BrowserLauncher.open; it does nothing while no fingerprint is loaded.
    addClickListener(() -> {
      if (fingerprint != null) {
        BrowserLauncher.open(fingerprint);
      }
    });
  }

  public void loadAvatar(@Nullable String email, @Nullable String fingerprint) {
    avatarRequest.load(email, fingerprint);
  }

  public void setTooltip(@NotNull String tooltip) {
    container.setToolTipText(tooltip);
  }

  public void addClickListener(final Runnable clickListener) {
    // The flag is read only when a result arrives, so it affects the cursor from the next load on;
    // only a plain left click with no modifier triggers, and each call adds one more listener.
    clickEnabled = true;
    container.addListener(SWT.MouseDown, (e) -> {
      if (e.button == 1 && e.stateMask == 0) {
        clickListener.run();
      }
    });
  }
}
