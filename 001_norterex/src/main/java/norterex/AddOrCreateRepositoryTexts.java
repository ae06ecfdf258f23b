/*
 * Holds the fixed strings of the add-or-create repository command. Only the label goes through
 * UiStrings.ellipsize; the title, description and repository label are returned unchanged.
 */
package norterex;

/**
 * @noinspection ClassNamePrefixedWithPackageName, PublicMethodWithoutLogging
 */
public final class AddOrCreateRepositoryTexts
{
   public static String addOrCreateLabel()
   {
      return UiStrings.ellipsize("Add or Create");
   }

   public static String addOrCreateTitle()
   {
      return "Add or Create Repository";
   }

   public static String addOrCreateDescription()
   {
      return "Select the repository which should be opened or where a new one should be created.";
   }

   public static String repositoryLabel()
   {
      return "Repository";
   }
}
