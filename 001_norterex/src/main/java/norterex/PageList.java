package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pages of a wizard in order, the current page, and the page controls, which are created in
 * the card panel as soon as it is set, so a page can be filled before it is first shown.
 */
final class PageList {
  private final List<WizardStep> pages = new ArrayList<>();
  /** pages after which the wizard ends, even if more pages follow */
  private final Set<WizardStep> lastPages = new HashSet<>();
  private final Map<WizardStep, Control> controls = new HashMap<>();
  private final List<Runnable> listeners = new ArrayList<>();
  private CardPanel cardPanel;
  private WizardStep current;

  void setCardPanel(@NotNull CardPanel cardPanel) {
    this.cardPanel = cardPanel;
    for (WizardStep page : pages) {
      // Creates the controls of pages added before the panel was set.
      getControl(page);
    }
  }

  /**
   * The first page added becomes the current one. A page that registered itself is not added again.
   */
  void add(@NotNull WizardStep page, boolean isLastPage) {
    // Adding a page twice keeps the first position and last-page flag.
    if (pages.contains(page)) {
      return;
    }
    pages.add(page);
    if (isLastPage) {
      lastPages.add(page);
    }
    // Only the first page added becomes current; later adds leave it alone.
    if (current == null) {
      current = page;
    }
  }

  /**
   * Disposes the page's control; removing the current page makes the first page current.
   */
  void remove(@NotNull WizardStep page) {
    pages.remove(page);
    lastPages.remove(page);
    Control control = controls.remove(page);
    // A control that is already disposed is just dropped.
    if (control != null && !control.isDisposed()) {
      control.dispose();
    }
    if (current == page) {
      // Becomes null when no page is left. Current-page listeners are not told.
      current = getFirst();
    }
  }

  boolean contains(@Nullable WizardStep page) {
    return pages.contains(page);
  }

  @NotNull
  List<WizardStep> getPages() {
    // Read-only, but it shows later adds and removes.
    return Collections.unmodifiableList(pages);
  }

  @Nullable
  WizardStep getFirst() {
    return pages.isEmpty() ? null : pages.get(0);
  }

  @Nullable
  WizardStep getNext(@Nullable WizardStep page) {
    // A last page ends the wizard even when pages follow it.
    if (lastPages.contains(page)) {
      return null;
    }
    int index = pages.indexOf(page);
    // Null for the final page and for a page not in the list.
    return index >= 0 && index + 1 < pages.size() ? pages.get(index + 1) : null;
  }

  @Nullable
  WizardStep getPrevious(@Nullable WizardStep page) {
    int index = pages.indexOf(page);
    // Null for the first page and for a page not in the list.
    return index > 0 ? pages.get(index - 1) : null;
  }

  WizardStep getCurrent() {
    return current;
  }

  void setCurrent(@NotNull WizardStep page) {
    current = page;
    // Runs over a copy, so a listener may add listeners.
    for (Runnable listener : new ArrayList<>(listeners)) {
      listener.run();
    }
  }

  /**
   * The listener runs whenever another page becomes current.
   */
  void addCurrentListener(@NotNull Runnable listener) {
    listeners.add(listener);
  }

  /**
   * Needs the card panel to be set first.
   */
  @NotNull
  Control getControl(@NotNull WizardStep page) {
    Control control = controls.get(page);
    // A disposed control is created again. With no card panel set, createControl gets null.
    if (control == null || control.isDisposed()) {
      control = page.createControl(cardPanel);
      CardTransitions.markIntermediate(control);
      controls.put(page, control);
    }
    return control;
  }
}
