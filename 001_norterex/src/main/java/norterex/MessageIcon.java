/*
 * Holds the images of one message dialog type and builds the control that shows them. The
 * ui.messageDialogs.largeIcon system property, which defaults to true on macOS, picks the case.
 * When it is off, the main icon is shown. When it is on, a type without a large icon shows the
 * 64-pixel-wide application image. A type with a large icon has the 32-pixel-wide application
 * image drawn over it at offset 32,32.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a message dialog, providing the icon shown in it.
 */

public final class MessageIcon extends FieldConstants {
  private final Image icon;
  private final Image largeIcon;

  /**
   * Creates this icon with a main icon and a secondary icon.
   *
   * @param anIcon the icon to be displayed
   */
  MessageIcon(String anId, @NotNull Image anIcon, @Nullable Image backgroundOfLargerSize) {
    super(anId);
    this.icon = anIcon;
    largeIcon = backgroundOfLargerSize;
  }

  /**
   * Creates a new label that contains the content representing the type.
   */
  public Control createControl(Composite base) {
    boolean useLargeIcons = SystemProperties.getBoolean("ui.messageDialogs.largeIcon", Platform2.isMacOs());
    if (!useLargeIcons) {
      Label label = new Label(base, SWT.NONE);
      label.setImage(icon);
      return label;
    } else if (largeIcon == null) {
      Image smaller = findIconOfSize(64);
      if (smaller != null) {
        Label label = new Label(base, SWT.NONE);
        label.setImage(smaller);
        return label;
      } else {
        // Falls back to the main icon, after logging a warning, when no image is 64 pixels wide.
        MessageDialog.log.warn("No application image found for size 64!");
        Label label = new Label(base, SWT.NONE);
        label.setImage(icon);
        return label;
      }
    } else {
      final Image smaller = findIconOfSize(32);
      // Without a 32-pixel-wide image, the large icon is shown alone.
      if (smaller == null) {
        Label label = new Label(base, SWT.NONE);
        label.setImage(largeIcon);
        return label;
      }
      Rectangle box = largeIcon.getBounds();
      // The large icon is painted rather than held by a child control, so the composite reports
      // the large icon's size as its own.
      final Control aControl = new SizedComposite(this, base, SWT.NONE, box);
      aControl.addListener(SWT.Paint, event -> {
          event.gc.drawImage(largeIcon, 0, 0);
          event.gc.drawImage(smaller, 32, 32);
      });
      return aControl;
    }
  }

  @Nullable
  private Image findIconOfSize(int wHint) {
    // Returns the first image whose width matches exactly, without checking its height, or null
    // when none match.
    Image[] images = MessageDialogs.getImages();
    Image aResult = null;
    for (int i = 0; i < images.length; i++) {
      if (images[i].getBounds().width == wHint) {
        aResult = images[i];
        break;
      }
    }
    if (aResult == null) {
      return null;
    }
    return aResult;
  }
}
