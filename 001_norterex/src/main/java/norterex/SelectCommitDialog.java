/*
 * Lets the user pick one commit from a list. createMainControl adds one radio button per commit in
 * list order, and hasChildShells records the checked one. rows and commits share indexes, which is
 * how a checked button's position identifies its commit. selectedCommit stays null until
 * hasChildShells finds a checked row.
 */
package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SelectCommitDialog extends DialogBase {
   private final List commits;
   private final DateFormatFactory format;
   private final List rows;
   private CommitNode selectedCommit;

   public SelectCommitDialog(@NotNull List commits, @NotNull DateFormatFactory format, @NotNull ShellScope owner) {
      super(268437616, "sgLogSelectCommit", owner);
      this.commits = commits;
      this.format = format;
      this.rows = new ArrayList();
      this.setTitle("Select Commit");
      this.getLogger().setText("Select");
   }

   @Override
   @NotNull
   protected Control createMainControl(@NotNull Composite parent) {
      Composite panel = WidgetFactory.createPanel(parent);
      GridBuilder builder = GridBuilder.forComposite(panel);
      builder.start();
      builder.newRow();
      builder.fill();
      ButtonGroup group = new ButtonGroup();
      // commit数据渲染到panel
      int index = 0;

      Iterator iterator = this.commits.iterator();
      while (iterator.hasNext()) {
         CommitNode commit = (CommitNode)iterator.next();
         StringBuilder text = new StringBuilder();
         Sha1Digest n = commit.getCommitId();
         // A commit without an id shows only its label, and that label must then be non-null.
         if (n == null) {
            text.append(Assertions.requireNotNull(commit.getLabelText()));
         } else {
            Date date = commit.getCommitterDate();
            if (date != null) {
               text.append(this.format.getDefaultFileName().getDateFormat().format(date));
               text.append(" - ");
            }

            String subject = commit.getInfoTitle();
            if (subject != null) {
               text.append(subject);
               text.append(" - ");
            }

            String label = commit.getLabelText();
            if (label != null) {
               text.append(CommitMessageUtils.shortenToShortLimit(label));
               text.append(" - ");
            }

            // With every part present the text reads date - subject - shortened label -
            // abbreviated id; any missing part drops out together with its separator.
            text.append(ObjectIds.abbreviate(n));
         }

         RadioField field = new RadioField(text.toString(), group, panel);
         this.rows.add(field);
         if (index == 0) {
            field.notifyGroup();
         }

         builder.newRow();
         builder.fill();
         builder.place(field.getControl(), index, 0);
         // index grows by 2 per row and serves as the placement coordinate. After ten rows it
         // reaches 20, so if more commits remain a "..." label is placed instead and the loop
         // stops; exactly ten commits show no marker.
         index += 2;
         if (index >= 20 && iterator.hasNext()) {
            builder.newRow();
            builder.fill();
            builder.place(WidgetFactory.createStyledLabel("...", 0, panel), index, 0);
            break;
         }
      }

      return panel;
   }

   @Override
   protected void hasChildShells() {
      // 找到被选中的commit
      for(int i = 0; i < this.rows.size(); ++i) {
         RadioField button = (RadioField)this.rows.get(i);
         if (button.isChecked()) {
            this.selectedCommit = (CommitNode)this.commits.get(i);
            break;
         }
      }

      // With nothing checked, an info message is shown and super.hasChildShells is not called.
      if (this.selectedCommit == null) {
         MessageDialogs.showInfoLater("sgLogSelectCommitNoSelected", this.getTitle(), "No commit selected.", "Please select a commit.", false, this.getParentSource());
      } else {
         super.hasChildShells();
      }
   }

   @NotNull
   public CommitNode getSelectedCommit() {
      return this.selectedCommit;
   }
}
