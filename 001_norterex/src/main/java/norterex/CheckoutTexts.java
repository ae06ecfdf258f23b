/*
 * Static texts for the checkout command and dialog. Title and tooltip derive from
 * getCheckoutLabel, while the menu and button labels are separate literals, so changing one leaves
 * the others as they are.
 */
package norterex;

/**
 * Texts related to {@link CheckoutDialog}.
 */
public class CheckoutTexts
{
  public static String getCheckoutTitle ()
  {
    return (getCheckoutLabel ());
  }

  public static String getCheckoutTooltip ()
  {
    // The tooltip is the title ellipsized by UiStrings.
    return UiStrings.ellipsize (getCheckoutTitle ());
  }

  public static String getCheckoutDescription ()
  {
    return ("Check out an existing commit.");
  }

  public static String getCheckoutLabel ()
  {
    return ("Check Out");
  }

  public static String getCheckoutMenuLabel ()
  {
    return ("Check Out");
  }

  public static String getCheckoutButtonLabel ()
  {
    return ("Check Out");
  }

  public static String getCheckoutHelpTitle ()
  {
    return ("Check out a commit");
  }

  public static String getCheckoutHelpText ()
  {
    return ("Select the commit to check out. " +
            "This allows to switch (back) the working tree to any commit.");
  }
}
