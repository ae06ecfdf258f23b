/*
 * Creates a LicenseSummary from license info and a name, passing null for the two other create
 * arguments, and adds an "Add-on" entry naming Distributed Review only when the flag is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AddOnUtils
{
   @NotNull
   public static LicenseSummary createAddOnDocument(LicenseInfo2 summary, String name, boolean addOnDistributedReview)
   {
      final LicenseSummary result = LicenseSummary.create(summary, name, null, null);
      addDistributedReviewAddOn(result, addOnDistributedReview);
      return result;
   }

   public static void addDistributedReviewAddOn(LicenseSummary summary, boolean addOnDistributedReview)
   {
      if (addOnDistributedReview)
      {
         summary.put("Add-on", "Distributed Review");
      }
   }
}
