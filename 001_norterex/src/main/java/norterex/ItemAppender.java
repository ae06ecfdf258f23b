/*
 * Feeds actions, buttons, separators and spacers into the owner's Toolbar, holding back a
 * separator or spacer until the next item arrives so that none opens a section. pendingAction
 * holds the held-back kind (0 none, 1 separator, 2 spacer), and flush emits it before each item.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemAppender {
  private final boolean alwaysAdd;
  final PanelBuilder owner;

  private int pendingAction;
  private boolean started;
  private boolean hasDelayed;

  ItemAppender(PanelBuilder owner, boolean alwaysAdd) {
    this.owner = owner;
    this.started = true;
    this.alwaysAdd = alwaysAdd;
    owner.container.setMeasuring(alwaysAdd);
  }

  public void add(@Nullable Action action) {
    if (action == null) return;
    addItemInternal(action);
  }

  public void addItemInternal(@NotNull Action action) {
    DisplayManager.checkSwtThread();
    if (action.getImage() != null) {
      Assertions.requireNotNullWithPrefix(action.getToolTipText(), "tooltip expected");
    }
    // An action with no text is skipped when alwaysAdd is set, or when it has no image either.
    if (action.getText() == null && (alwaysAdd || action.getImage() == null)) return;
    flush();
    owner.container.addAction(action);
  }

  public void addSeparator() {
    addSeparator(false);
  }

  public void addSeparator(boolean needDelay) {
    DisplayManager.checkSwtThread();
    // With a deferred owner, a single stretching separator is added at once, and started is set so
    // that flush drops anything pending before the next item.
    if (needDelay & owner.deferred) {
      if (!hasDelayed) {
        owner.container.addStretchingSeparator();
        hasDelayed = true;
        started = true;
      }
      pendingAction = 0;
    }
    else if (!hasDelayed) {
      pendingAction = 1;
    }
  }

  public void endSection() {
    DisplayManager.checkSwtThread();
    // This applies only after an item has been added, and a spacer replaces any pending separator.
    if (!started) {
      pendingAction = 2;
    }
  }

  public void addOptions(@Nullable MenuFiller menuFiller) {
    DisplayManager.checkSwtThread();
    addImageItem(Icons.getEditorOptions(), "Options", menuFiller);
  }

  public void addOptionsNamed(@NotNull String options, @Nullable MenuFiller menuFiller) {
    DisplayManager.checkSwtThread();
    addImageItem(Icons.getEditorOptions(), options, menuFiller);
  }

  public void addImageItem(@NotNull Image image, @NotNull String label, @Nullable MenuFiller menuFiller) {
    DisplayManager.checkSwtThread();
    flush();
    owner.container.addButton(image, label, menuFiller);
  }

  private void flush() {
    if (pendingAction > 0) {
      if (!started) {
        Assertions.requireNotNull(!hasDelayed);
        if (pendingAction == 1) {
          owner.container.addSeparator();
        }
        else {
          owner.container.addSpacer();
        }
      }
      pendingAction = 0;
    }
    hasDelayed = false;
    started = false;
  }
}
