/*
 * Implements the reset-submodule action. It first collects the entries that qualify for a reset,
 * then shows a confirmation dialog. The dialog text and task depend on whether one submodule or
 * several were found. The chosen task is handed to OptionDialog.show and runs through the command
 * context once confirmed. isAvailableFor and isEnabledFor form a two-level gate: the action is
 * shown for any entry with a working-tree status, but is enabled only when something can be reset.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleReset extends RepositoryActionBase {

  /**
   * Never returns null. When nothing qualifies, the shared empty set is returned instead of a new
   * HashSet.
   */
  @NotNull
  public static Set findSubmodulesToReset(@NotNull EntryCollection entries) {
    if (entries == null) {
      throwNotNullViolation(0);
    }

    // The set is created lazily on the first match, so a scan with no matches allocates nothing.
    Set set = null;
    for (DetailedEntry entry : (Collection<DetailedEntry>) entries.getEntries()) {
      IndexStatus status = entry.getKeyRef();
      // An entry qualifies only when its index side is untouched (null or UNCHANGED) and its
      // working tree is MISSING or MODIFIED. For example, a MODIFIED entry with a null index
      // status is added, while one whose index status is REMOVED is skipped.
      if ((status == null || status == IndexStatus.UNCHANGED)
        && (entry.getStatus() == WorkingTreeStatus.MISSING || entry.getStatus() == WorkingTreeStatus.MODIFIED)) {
        if (set == null) {
          set = new HashSet();
        }
        set.add(entry);
      }
    }

    Set result = set != null ? set : Collections.emptySet();
    if (result == null) {
      throwNotNullViolation(1);
    }

    return result;
  }

  /**
   * The caller must pass at least one submodule. context supplies the shell scope and command
   * context, and host is passed through to the reset operation.
   */
  public static void confirmReset(ActionContext3 context, ActionOptions options, Set submodules, @NotNull OperationHost host) {
    if (host == null) {
      throwNotNullViolation(2);
    }
    Assertions.assertTrue(submodules.size() >= 1);
    // A single entry gets a message naming its tree ref and a SubmoduleResetTask. Two or more get
    // a count-based message and a SubmoduleResetMultipleTask; each case uses its own dialog key.
    if (submodules.size() == 1) {
      DetailedEntry entry = (DetailedEntry) submodules.iterator().next();

      new OptionDialog(
          "sgSubmoduleResetConfirm",
          SubmoduleTexts.resetSubmoduleTitle(),
          SubmoduleTexts.resetConfirmMessage(entry.getTreeRef()),
          SubmoduleTexts.checkoutCommitMessage(),
          SubmoduleTexts.resetWord(),
          false,
          context.getShellScope())
        .show(new SubmoduleResetTask(context, entry, host, options));
    } else {
      new OptionDialog(
          "sgSubmoduleResetConfirmMultiple",
          SubmoduleTexts.resetSubmoduleTitle(),
          SubmoduleTexts.resetManyMessage(submodules.size()),
          SubmoduleTexts.checkoutCommitMessage(),
          SubmoduleTexts.resetWord(),
          false,
          context.getShellScope())
        .show(new SubmoduleResetMultipleTask(context, submodules, host, options));
    }
  }

  public SubmoduleReset(@NotNull ActionContext2 actionContext, @NotNull ActionOptions options) {
    super(actionContext, options);
    if (actionContext == null) {
      throwNotNullViolation(3);
    }
    if (options == null) {
      throwNotNullViolation(4);
    }
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(5);
    }
    Set submodules = findSubmodulesToReset(context.getEntries());
    // Enabled only when findSubmodulesToReset finds at least one entry. This also satisfies the
    // size assertion in confirmReset.
    return submodules.size() >= 1;
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(6);
    }
    EntryCollection entries = context.getEntries();
    Set submodules = findSubmodulesToReset(entries);
    // The same repositoryModel is passed both as the action context and as the operation host.
    confirmReset(this.repositoryModel, repositorySettings, submodules, repositoryModel);
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    if (context == null) {
      throwNotNullViolation(7);
    }
    EntryCollection collection = context.getEntries();
    return collection.hasAnyFlag(WorkingTreeStatus.ALL);
  }

  /**
   * The index selects the exception. Index 1 is the return-value check and throws
   * IllegalStateException without filling in an argument. Every other index throws
   * IllegalArgumentException naming an argument number.
   */
  private static void throwNotNullViolation(int i) {
    String message;
    switch (i) {
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
      case 1:
        message = "@NotNull method must not return null";
        break;
    }

    String argName;
    switch (i) {
      default:
        argName = "0";
        break;
      case 1:
        argName = "0";
        break;
      case 2:
        argName = "3";
        break;
      case 4:
        argName = "1";
        break;
    }

    Object[] args = new Object[1];
    switch (i) {
      default:
        args[0] = argName;
        break;
      case 1:
        break;
    }

    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (i) {
      default:
        exception = new IllegalArgumentException(formatted);
        break;
      case 1:
        exception = new IllegalStateException(formatted);
        break;
    }

    throw exception;
  }
}
