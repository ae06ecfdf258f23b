/*
 * Fills an about tab with license details taken from a DistributedReviewSession. The base AboutTab
 * gets the "sgAbout" key and DATE_FORMAT, then calls the overridden hooks for the logo, the lines
 * above and below, the outline colors, the license status and the licensee panel. The register
 * action is built once in the constructor from the session, executor, restarter and shell scope,
 * and each licensee panel reuses it.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.Icons;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AboutDialog extends AboutTab
{
   public AboutDialog(@Nullable Runnable runnable, @NotNull AppPaths paths, @NotNull DistributedReviewSession session, @NotNull Executor executor, @NotNull AppRestarter restarter, @NotNull ShellScope shellScope)
   {
      super("sgAbout", runnable, paths, DATE_FORMAT, shellScope);
      this.session = session;
      this.registerAction = RegisterAction2.create(session, executor, restarter, shellScope);
      this.setTitle(AboutTexts.aboutLabel());
   }

   @Override
   protected Image getLogo()
   {
      return Icons.getSplashImage();
   }

   @Override
   protected List<String> getTopLines(DateFormat format)
   {
      // The license view and the evaluation are read once per call; an evaluation, when present,
      // takes precedence over the license type.
      final LicenseDetails current = this.session.createLicenseView();
      final EvaluationInfo evaluation = this.session.getEvaluation();
      final StringBuilder line = new StringBuilder();
      line.append("License: ");

      if (evaluation != null)
      {
         line.append("Evaluation until ");
         line.append(format.format(evaluation.getDate()));
      }
      else if (current.getType() == LicenseType.professional)
      {
         line.append("Commercial (");
         // Any seat count of one or less, zero included, prints "single user"; 5 seats give
         // "License: Commercial (5 users)".
         if (current.getSeatCount() > 1)
         {
            line.append(current.getSeatCount());
            line.append(" users");
         }
         else
         {
            line.append("single user");
         }

         line.append(")");
      }
      else
      {
         this.session.createLicenseView().appendStatus(line);
      }

      final List<String> result = new ArrayList<>(2);
      result.add(line.toString());
      // A second line appears only when there is an end date, so the result holds one or two
      // strings. Renewable licenses show "Life-long free updates" and others show "Free Updates
      // until" plus the formatted date.
      final Date validUntil = current.getValidUntil();
      if (validUntil != null)
      {
         result.add(current.isRenewable() ? "Life-long free updates" : "Free Updates until " + format.format(validUntil));
      }

      return result;
   }

   @Override
   protected List getBottomLines()
   {
      return Collections.emptyList();
   }

   @Override
   protected int[] getOutlineColors()
   {
      return new int[]{16, 1, 15};
   }

   @Override
   protected LicenseStatus getLicense()
   {
      return NorteRexBuild.getInstance();
   }

   @Override
   protected void addLicensee(DateFormat format, Composite composite)
   {
      final LicenseSummary summary = this.session.createLicenseView().createSummary();
      LicenseInfoUi.createInfoPanel(summary, this.registerAction, composite);
   }

   private final DistributedReviewSession session;
   private final Action registerAction;
}
