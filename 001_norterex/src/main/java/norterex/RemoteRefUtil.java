/*
 * Helpers for a remote chooser. collectRemotes builds one RemoteRefs per configured remote,
 * holding the old refs of that remote's branches. selectHead sorts those entries by label, fills
 * the combo and preselects a remote. It prefers the remote whose refs contain the head ref and
 * otherwise falls back to the origin remote.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteRefUtil {

  /**
   * Starts from the repository head. A given branch head is replaced by its linked old ref when
   * the ref database has one, and a head with a remote is used as it is. The first sorted entry
   * containing that ref is selected, else the first origin remote; if neither matches, no
   * selection is set here.
   */
  public static void selectHead(@NotNull ChoiceField remoteCombo, @Nullable CommitRef3 head, @NotNull RepositoryInfo context, @NotNull List remoteLabels
  ) {

    // Sorts by label with Comparators.naturalCompare and reassigns the parameter, so the combo
    // items and both searches below use the sorted order.
    remoteLabels = CollectionUtils.sortedCopy((Collection)remoteLabels, (Comparator<RemoteRefs>) (o1, o2) -> Comparators.naturalCompare(o1.getLabel(), o2.getLabel()));

    remoteCombo.setItems(remoteLabels);

    {
      CommitRef3 headOrWasOnHead = context.getHead();
      if (head != null) {
        if (head.isBranch()) {
          final RefLink link = context.getRefDatabase().getRefEntry(head);
          if (link != null) {
            headOrWasOnHead = link.getOldRef();
          }
        }
        // Checked after the branch lookup, so a head with a remote overrides the linked ref.
        if (head.hasRemote()) {
          headOrWasOnHead = head;
        }
      }

      boolean found = false;
      for (Iterator i = remoteLabels.iterator(); i.hasNext(); ) {
        RemoteRefs entry = (RemoteRefs) i.next();
        if (entry.getRefs().contains(headOrWasOnHead)) {
          remoteCombo.setSelectedItem(entry);
          found = true;
          break;
        }
      }

      if (!found) {
        for (Iterator i = remoteLabels.iterator(); i.hasNext(); ) {
          final RemoteRefs entry = (RemoteRefs) i.next();
          if (entry.getRemote().isOrigin()) {
            remoteCombo.setSelectedItem(entry);
            break;
          }
        }
      }
    }
  }

  @NotNull
  public static List collectRemotes(final RemoteConfig remoteConfig) {
    List result = new ArrayList();
    result.addAll(
      buildRemoteEntries(remoteConfig.getRemotes(), remoteConfig));

    return result;
  }

  @NotNull
  public static ChoiceField createTree(String text, @NotNull Composite parent) {
    return new RemoteLabelCombo(text, parent);
  }

  private static List buildRemoteEntries(
    List remotes, RemoteConfig remoteConfig
  ) {
    final List result = new ArrayList();

    for (Iterator iterator = remotes.iterator(); iterator.hasNext(); ) {
      final Remote remote = (Remote) iterator.next();

      // Holds the old refs of the remote's branches. Branches whose old ref is null are skipped.
      final Set refs = new StrategyHashSet();
      final Collection b = remoteConfig.getBranchesOf(remote);
      for (Iterator i = b.iterator(); i.hasNext(); ) {
        RefLink link = (RefLink) i.next();

        final CommitRef3 oldRef = link.getOldRef();
        if (oldRef == null) {
          continue;
        }

        refs.add(oldRef);
      }

      result.add(new RemoteRefs(remote, refs));
    }

    return result;
  }
}
