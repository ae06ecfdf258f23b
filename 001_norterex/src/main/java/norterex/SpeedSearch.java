/*
 * Opens a small search popup over a control when the user types into it, and selects matching
 * items. The constructor's key listener starts a search from a printable character or pasted
 * clipboard text through show, which builds the popup, places it above the control and runs a
 * first search. While the popup is open, handleKey maps navigation keys to directions for
 * moveSelection, which runs the subclass's search on the current text and marks the field when
 * nothing is found.
 */
package norterex;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public abstract class SpeedSearch {
   private static final Logger2 log = Log.getLogger("q.speedsearch");
   /**
    * Read once from a system property, false by default; when true, handleKey also posts key code
    * 13 to the display as a new event.
    */
   private static final boolean forwardKeyEventsToParent = SystemProperties.getBoolean("gui.speedsearch.forwardCrKeyEventToParent", false);
   private final Control control;
   /**
    * Optional gate on key events: when set, only events it accepts can start a search.
    */
   private Predicate filter;
   /**
    * Non-null only while the popup exists; a listener added in show resets it and searchText to
    * null.
    */
   private Shell popup;
   Text searchText;
   /**
    * When false, show does nothing, so no popup opens and no text is replaced.
    */
   private boolean enabled;

   /**
    * Implementations select a match and return whether one was found. nextCount is -2, -1, 0, 1 or
    * 2, as passed through moveSelection.
    */
   protected abstract boolean search(@NotNull String text, int nextCount);

   /**
    * Wraps by a single step, not modulo: wrapIndex(-1, 5) is 4 and wrapIndex(5, 5) is 0. Any
    * negative index becomes count - 1, and any index of count or more becomes 0.
    */
   protected static int wrapIndex(int index, int count) {
      if (index < 0) {
         index = count - 1;
      } else if (index >= count) {
         index = 0;
      }

      return index;
   }

   protected SpeedSearch(@NotNull Control control) {
      if (control == null) {
         $$$reportNull$$$0(0);
      }

      this.enabled = true;
      this.control = control;
      control.addListener(1, (event) -> {
         // Events already consumed are ignored, as are events with no character whose key code is
         // one of the four listed.
         if (event.doit) {
            if (event.character != 0 || event.keyCode != 131072 && event.keyCode != 262144 && event.keyCode != 65536 && event.keyCode != 4194304) {
               if (this.filter == null || this.filter.test(event)) {
                  // MOD1 with key code 118 pastes: the first clipboard type that TextTransfer
                  // supports is read, trimmed and shown. The event is consumed even when no text
                  // is found.
                  if (event.stateMask == SWT.MOD1 && event.keyCode == 118) {
                     log.info("pasting");
                     Clipboard clipboard = new Clipboard(control.getDisplay());
                     TextTransfer textTransfer = TextTransfer.getInstance();
                     TransferData[] availableTypes = clipboard.getAvailableTypes();
                     int count = availableTypes.length;

                     for(int i = 0; i < count; ++i) {
                        TransferData transferData = availableTypes[i];
                        if (!textTransfer.isSupportedType(transferData)) {
                           continue;
                        }

                        Object data = clipboard.getContents(textTransfer);
                        if (data instanceof String) {
                           this.show(((String)data).trim());
                        }
                        break;
                     }

                     event.doit = false;
                  } else if (event.stateMask != 131072 && (event.stateMask & SWT.MODIFIER_MASK) != 0) {
                     return;
                  } else {
                     char c = event.character;
                     // Letters, digits and characters strictly between space and 127 open the
                     // search with that single character and are consumed.
                     if (Character.isLetterOrDigit(c) || c > ' ' && c < 127) {
                        event.doit = false;
                        this.show(String.valueOf(c));
                     }

                  }
               }
            }
         }
      });
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   protected final void reselect() {
      if (this.popup != null) {
         this.moveSelection(0);
      }

   }

   public final void hide() {
      if (this.popup != null) {
         log.info("hiding");
         this.popup.dispose();
      }

   }

   /**
    * With the popup already open, the new text replaces the field's content with the caret at the
    * end; no search is run from here.
    */
   private void show(@NotNull String initialText) {
      if (initialText == null) {
         $$$reportNull$$$0(2);
      }

      if (this.enabled) {
         if (this.searchText != null) {
            this.searchText.setText(initialText);
            this.searchText.setSelection(initialText.length());
         } else {
            log.info("showing with " + initialText);
            int style = 2048;
            if (Platform2.isLinux()) {
               style |= 8;
            } else if (Platform2.isMacOs()) {
               style |= 4;
            }

            Display display = this.control.getDisplay();
            Color background = display.getSystemColor(29);
            Color foreground = display.getSystemColor(28);
            this.popup = new Shell(this.control.getShell(), style);
            ShellKeys.register("speedSearch", this.popup);
            this.popup.setBackground(background);
            this.popup.setForeground(foreground);
            ThemeUtils.setSkinClass("speedSearch", this.popup);
            GridLayout popupLayout = new GridLayout(2, false);
            popupLayout.marginWidth = 0;
            popupLayout.marginHeight = 0;
            popupLayout.horizontalSpacing = DialogMetrics.getDefaults().getGap();
            this.popup.setLayout(popupLayout);
            Control label = LabelFactory.createLabel("Search For", this.popup);
            label.setBackground(background);
            label.setForeground(foreground);
            ThemeUtils.setSkinClass("inherit", label);
            label.setLayoutData(new GridData(4, 16777216, false, true));
            this.searchText = new Text(this.popup, 4);
            this.searchText.setText(initialText);
            this.searchText.setSelection(initialText.length());
            this.searchText.setLayoutData(new GridData(4, 4, true, true));
            WidgetUtils.setFocusPreservingControl(this.searchText, this.control);
            SpeedSearchTextListener textListener = new SpeedSearchTextListener(this);
            this.searchText.addListener(16, textListener);
            this.searchText.addListener(1, textListener);
            this.searchText.addListener(24, textListener);
            // On macOS, a display filter hides the popup when an event of type 13 comes from a
            // MenuItem. The popup's type-12 listener removes that filter again.
            if (Platform2.isMacOs()) {
               Listener filter = (event) -> {
                  if (event.widget instanceof MenuItem) {
                     this.hide();
                  }

               };
               display.addFilter(13, filter);
               this.popup.addListener(12, (e) -> {
                  display.removeFilter(13, filter);
               });
            }

            this.resizePopup();
            // The popup's bottom edge sits at the control's top, or at the top of a Table's rows,
            // clamped at display y 0. A control at y 200 with a 20 header and a 30-high popup puts
            // the popup at 190; a control at y 10 puts it at 0.
            Point location = this.control.getLocation();
            Point parentPoint = this.control.getParent().toDisplay(location);
            if (this.control instanceof Table) {
               Table table = (Table)this.control;
               parentPoint.y += table.getHeaderHeight();
            }

            this.popup.setLocation(parentPoint.x, Math.max(0, parentPoint.y - this.popup.getSize().y));
            this.popup.addListener(12, (event) -> {
               this.popup = null;
               this.searchText = null;
            });
            this.popup.open();
            this.moveSelection(0);
         }
      }
   }

   /**
    * Needs popup and searchText. On Windows, an empty field is measured holding one space, and the
    * space is removed again. The width is the preferred width plus 20, capped at the control's
    * width, so a preferred 150 on a 120-wide control gives 120.
    */
   final void resizePopup() {
      boolean bugfix = false;
      if (Platform2.isWindows() && this.searchText.getCharCount() == 0) {
         this.searchText.setText(" ");
         bugfix = true;
      }

      Point itemSize = Sizes.preferredSize(this.popup);
      if (bugfix) {
         this.searchText.setText("");
      }

      itemSize.x = Math.min(this.control.getSize().x, itemSize.x + 20);
      this.popup.setSize(itemSize);
   }

   /**
    * Acts only while the popup is open. Hiding keys close the popup and are consumed. Navigation
    * keys are consumed and move the selection without hiding. All other keys are left alone.
    */
   void handleKey(@NotNull Event event) {
      if (event == null) {
         $$$reportNull$$$0(3);
      }

      if (this.popup != null) {
         Assertions.assertTrue(!this.popup.isDisposed());
         boolean hidePopup;
         if (event.character == '\n') {
            hidePopup = true;
         } else {
            switch(event.keyCode) {
            case 13:
               if (forwardKeyEventsToParent) {
                  Event forwarded = new Event();
                  forwarded.type = event.type;
                  forwarded.keyCode = event.keyCode;
                  this.control.getDisplay().post(forwarded);
               }

               hidePopup = true;
               break;
            case 16777217:
               event.doit = false;
               this.moveSelection(-1);
               return;
            case 16777218:
               event.doit = false;
               this.moveSelection(1);
               return;
            case 27:
            case 16777219:
            case 16777220:
            case 16777221:
            case 16777222:
            case 16777296:
               hidePopup = true;
               break;
            case 16777223:
               event.doit = false;
               this.moveSelection(-2);
               return;
            case 16777224:
               event.doit = false;
               this.moveSelection(2);
               return;
            // This key searches backward when MOD2 is held and forward otherwise.
            case 16777228:
               event.doit = false;
               this.moveSelection((event.stateMask & SWT.MOD2) != 0 ? -1 : 1);
               return;
            default:
               hidePopup = false;
               break;
            }
         }

         if (hidePopup) {
            this.hide();
            event.doit = false;
         }

      }
   }

   void moveSelection(int dir) {
      if (this.searchText != null) {
         log.info("searching " + dir);
         // A failed search gives the field the "speedSearch.notFound" skin class; a match clears
         // the class by passing null.
         ThemeUtils.setSkinClass(this.search(this.searchText.getText(), dir) ? null : "speedSearch.notFound", this.searchText);
      }
   }

   // Reports a violated @NotNull contract.
   private static void $$$reportNull$$$0(int index) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
   }
}
