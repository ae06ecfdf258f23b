package norterex;

public class AbstractRefreshAction extends Action
{
   @Override
   protected void execute()
   {
      // Only switches the scanner to debug mode.
      StatusScanner2.enableDebug();
   }
}
