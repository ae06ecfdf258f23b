/*
 * Shows a toolbar badge with the working-tree change count of the host's repository, and when run
 * switches the host to the wt section. The counts are read from the host state on construction and
 * on every host notification, then cached in two fields. fireChanged is raised only when either
 * cached value differs, and draw and getTooltipText read only the cache. Conflicts are kept as a
 * negative file count, which draw and the tooltip turn back into a positive number.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeCountBadge extends Action implements ToolbarElement {

    private final RevisionViewModel host;
    private int changedFiles;
    private int submoduleCount;

    public ChangeCountBadge(@NotNull RevisionViewModel host) {
        this.host = host;

        setVisible(true);
        setPersistent(true);
        // Reads the counts once before the listener is added, so the badge is correct before the
        // first host change.
        updateCounts();

        host.addListener(this::updateCounts);
    }

    @Override
    protected void execute() {
        host.setMode(ViewSection.wt, null);
    }

    @Override
    public void draw(int left, int y, int extra, int height, int x, int width, GC gc, Display display) {
        if (changedFiles == 0 && submoduleCount == 0) return;

        String title;

        if (changedFiles != 0) {
            title = String.valueOf(Math.abs(changedFiles));
        } else if (submoduleCount > 0) {
            title = "S";
        } else {
            // Reached only when submoduleCount is negative, since past the early return
            // changedFiles is zero only alongside a nonzero submodule count.
            throw new BugException();
        }

        int scale = WidgetUtils.getDpiFactor(display);

        CountBadge badge = new CountBadge(title, this.changedFiles < 0);
        // For example, x 10, width 40 and a DPI factor of 2 give 46, two scaled pixels in from the
        // right edge.
        int width2 = x + width - 2 * scale;
        int height2 = y + height + 2;
        badge.draw(width2, height2, gc);
    }

    @Override
    @Nullable
    public String getTooltipText() {
        if (changedFiles == 0 && submoduleCount == 0) return null;

        StringBuilder sb = new StringBuilder();

        // For -3 files and 1 submodule the text is "conflict! 3 files 1 submodule changed".
        if (changedFiles != 0) {
            if (changedFiles < 0) {
                sb.append("conflict! ");
            }

            int absChangedFiles = Math.abs(changedFiles);
            sb.append(absChangedFiles);

            sb.append(" file");
            if (absChangedFiles > 1) {
                sb.append("s");
            }
            sb.append(" ");
        }

        if (submoduleCount > 0) {
            sb.append(submoduleCount);

            sb.append(" submodule");
            if (submoduleCount > 1) {
                sb.append("s");
            }
            sb.append(" ");
        }

        sb.append("changed");
        return sb.toString();
    }

    private void updateCounts() {
        // Disabled while already in the wt section, the one execute switches to.
        setEnabled(host.getMode() != ViewSection.wt);
        RepoContext repoContext = host.getState();
        if (repoContext != null) {
            RefSelector counts = repoContext.getStatusCounts();
            if (counts != null) {
                setCounts(computeCount(counts), counts.getSubmoduleCount());
                return;
            }
        }

        // Without counts the file count drops to zero, but the last submodule count is kept.
        setCounts(0, this.submoduleCount);
    }

    private void setCounts(int changedFiles, int submodules) {
        if (changedFiles == this.changedFiles && submodules == this.submoduleCount) return;

        this.changedFiles = changedFiles;
        this.submoduleCount = submodules;
        fireChanged();
    }

    // Conflicts are reported as a negative count.
    private static int computeCount(@NotNull RefSelector counts) {
        int count = counts.getConflictCount();
        if (count > 0) return -count;
        return counts.getChangedFileCount();
    }


}
