/*
 * Builds the about action's label, title and description, each from the string
 * GitUser.getAuthorEmail() returns at the time of the call.
 */
package norterex;

/**
 * @noinspection ClassNamePrefixedWithPackageName, PublicMethodWithoutLogging
 */
public final class AboutTexts
{
   public static String aboutLabel()
   {
      return "About " + GitUser.getAuthorEmail();
   }

   public static String aboutTitle()
   {
      return "About " + GitUser.getAuthorEmail();
   }

   public static String aboutDescription()
   {
      return "Shows information about " + GitUser.getAuthorEmail() + ".";
   }
}
