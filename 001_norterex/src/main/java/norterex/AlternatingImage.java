/*
 * Blinks between two images while active. setActive(true) sets phase 1, publishes the off image
 * and starts a 750 ms timer whose updates increment phase and publish again. setActive(false)
 * stops the timer and publishes the on image. All calls must run on the SWT display thread.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * An {@link Image} that alternates at regular intervals. SWT Display Thread only.
 */
public class AlternatingImage
{
  @NotNull private final Image onImage;
  @NotNull private final Image offImage;
  private final Consumer imageSink;
  private final DelayedUpdateTask blinkTimer;

  private boolean active;
  /**
   * Odd phases publish offImage and even phases publish onImage, so phase 1 shows offImage and
   * phase 2 shows onImage.
   */
  int phase;

  public AlternatingImage(@NotNull DisposalCondition destroyable, @NotNull Image onImage, @NotNull Image offImage, @NotNull Consumer imageSink)
  {
    this.blinkTimer = new AlternatingImageTimer(this, 750, true, destroyable);

    this.onImage = onImage;
    this.offImage = offImage;
    this.imageSink = imageSink;
  }

  public void setActive(boolean value)
  {
    DisplayManager.checkSwtThread();

    // Repeating the current value returns early, so the timer is neither restarted nor stopped
    // twice.
    if (active == value)
    {
      return;
    }

    active = value;
    if (active)
    {
      phase = 1;
      publishImage();
      blinkTimer.start();
    }
    else
    {
      blinkTimer.stop();
      phase = 0;
      publishImage();
    }
  }

  final void publishImage()
  {
    imageSink.accept(phase % 2 == 1 ? offImage : onImage);
  }
}
