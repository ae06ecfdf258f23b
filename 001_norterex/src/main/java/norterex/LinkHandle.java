package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * A link of a DialogBuilder strip; links start hidden.
 */
public interface LinkHandle {
   Control getControl();

   /**
    * Needed before a link shows at all, since every link starts hidden.
    */
   void setVisible(boolean visible);
}
