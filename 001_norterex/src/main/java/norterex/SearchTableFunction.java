/*
 * Speed search over the rows of a ControlState. Each search turns the typed text into a predicate
 * through the supplied factory, scans every row once from a start next to the selection, wrapping
 * around, and selects the first matching row. Hiding the control closes the search popup; when
 * reselectOnShow is set, showing the control runs the search again.
 */
package norterex;

import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class SearchTableFunction extends SpeedSearch {
   private final ControlState items;
   /**
    * Must return a Predicate for a search string; a StringMatchFunction fits, since its apply
    * returns predicateFor.
    */
   private final Function predicateFactory;

   @NotNull
   public static SpeedSearch create(@NotNull ControlState items, @NotNull Function predicateFactory, boolean reselectOnShow) {
      if (items == null) {
         $$$reportNull$$$0(0);
      }

      if (predicateFactory == null) {
         $$$reportNull$$$0(1);
      }

      return new SearchTableFunction(items, predicateFactory, reselectOnShow);
   }

   private SearchTableFunction(@NotNull ControlState items, @NotNull Function predicateFactory, boolean reselectOnShow) {
      super(items.getControl());
      if (items == null) {
         $$$reportNull$$$0(2);
      }

      if (predicateFactory == null) {
         $$$reportNull$$$0(3);
      }

      this.items = items;
      this.predicateFactory = predicateFactory;
      items.getControl().addListener(SWT.Hide, event -> {
         this.hide();
      });
      if (reselectOnShow) {
         items.getControl().addListener(SWT.Show, event -> {
            this.reselect();
         });
      }

   }

   @Override
   protected boolean search(@NotNull String text, int direction) {
      if (text == null) {
         $$$reportNull$$$0(4);
      }

      Predicate compiledPredicate = (Predicate)this.predicateFactory.apply(text);
      int size = this.items.getRowCount();
      if (size == 0) {
         return false;
      } else {
         // With no selection, a negative index, the scan starts from row 0.
         int start = this.items.getSelectedIndex();
         if (start < 0) {
            start = 0;
         }

         // -2 scans forward from the first row and 2 backward from the last. -1 scans backward
         // from the row before the selection, 1 forward from the row after it, and 0 forward from
         // the selected row itself. With 5 rows and row 3 selected, 1 checks 4, 0, 1, 2, 3 and -1
         // checks 2, 1, 0, 4, 3.
         if (direction == -2) {
            start = 0;
            direction = 1;
         } else if (direction == -1) {
            start = wrapIndex(start - 1, size);
         } else if (direction == 0) {
            direction = 1;
         } else if (direction == 1) {
            start = wrapIndex(start + 1, size);
         } else {
            if (direction != 2) {
               throw new BugException("unexpected " + direction);
            }

            start = size - 1;
            direction = -1;
         }

         // Exactly size steps are taken, so each row is tested once; null rows are skipped.
         for(int i = 0; i < size; ++i) {
            Object candidate = this.items.getRow(start);
            if (candidate != null && compiledPredicate.test(candidate)) {
               this.items.selectObject(candidate);
               return true;
            }

            start = wrapIndex(start + direction, size);
         }

         return false;
      }
   }

   // Reports a violated @NotNull contract.
   private static void $$$reportNull$$$0(int index) {
      Object[] args = new Object[1];
      switch (index) {
      case 1:
      case 3:
         args[0] = "1";
         break;
      default:
         args[0] = "0";
      }

      String formatted = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(formatted);
   }
}
