package norterex;

import com.miratra.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for checking and suggesting branch names against a set of refs that subclasses supply. Most
 * lookups compare getNameWithoutRemote of each ref.
 */
public abstract class BranchNameFilter implements PathAction, BranchAccess
{
  private static final StringProperty replaceCharProp = new ReplaceCharProp();

  /**
   * Name lookups through hasNameMatching fold case only when running on Windows. The check methods
   * pass their own flag instead.
   */
  private final boolean ignoreCase = Platform2.isWindows();

  /**
   * Copies the refs into a new list when called, and reads the head only once. Later repository
   * changes are not seen.
   */
  public static BranchNameFilter fromRepository(@NotNull RepositoryInfo repository)
  {
    final List branches = new ArrayList(repository.getRefDatabase().getRefs());
    final CommitRef3 head = repository.getHead();

    return new FixedBranchNames(branches, head);
  }

  /**
   * Checks a ref name against the rules of git-check-ref-format.
   *
   * @param refName
   *          the ref name to check.
   * @return {@code null} if the name is valid, otherwise an explanation for the problem.
   */
  public static @Nullable String validateRefName(final String refName)
  {
    // startsWith covers the first component and "/." covers every later one, so both ".x" and
    // "feature/.x" are rejected.
    if (refName.startsWith(".") || refName.contains("/."))
      return "No slash-separated component can begin with a dot.";

    if (refName.contains(".."))
      return "Consecutive dots are not allowed.";

    if (refName.contains("//"))
      return "Consecutive slashes are not allowed.";

    // Checks run in a fixed order and only the first failing rule's message is returned.
    for (int i = 0; i < refName.length(); i++)
    {
      if (isInvalidChar(refName.charAt(i)))
        return "The name must not contain control characters, space, ~, ^, :, ?, *, [, < or >.";
    }

    if (refName.endsWith("/") || refName.endsWith("."))
      return "The name must not end with a slash or dot.";

    if (refName.endsWith(".lock"))
      return "The name must not end with '.lock'.";

    if (refName.contains("@{") || refName.contains("\\\\"))
      return "The name must not contain the sequences @{ nor \\\\.";

    // A name passes when no rule fires. An empty name fires none.
    return null;
  }

  /**
   * Replaces invalid characters, that is all characters not allowed as Git branch or tag names, with
   * valid characters.
   *
   * <p>
   * The replacement for invalid characters is configurable with the property "branch.replaceInvalidCharsWith".
   * If this property is empty, no replacements are performed.
   * </p>
   *
   * @param value
   *          the string that may or may not be a branch or tag name.
   * @return the string with invalid characters (if any) replaced by the property value.
   */
  /** Same as {@link #validateRefName(String)}: the error message for an invalid name, else null. */
  public static @Nullable String validate(final String refName)
  {
    return validateRefName(refName);
  }

  /** Same as {@link #validateRefName(String)}. */
  public static @Nullable String checkName(final String refName)
  {
    return validateRefName(refName);
  }

  /** Same as {@link #sanitize(String)}, for text typed into name fields. */
  public static @NotNull String normalize(final @NotNull String value)
  {
    return sanitize(value);
  }

  /** Same as {@link #sanitize(String)}. */
  public static @NotNull String filterName(final @NotNull String value)
  {
    return sanitize(value);
  }

  public static @NotNull String sanitize(final @NotNull String value)
  {
    // Only single characters are replaced. Sequences such as "..", "@{" or a trailing ".lock" are
    // kept, so the result can still fail validateRefName.
    return replaceInvalid(value, c -> BranchNameFilter.isInvalidChar(c));
  }

  /**
   * Replaces invalid characters, that is all characters for which {@code invalidTest} returns {@code true},
   * with valid characters.
   *
   * <p>
   * The replacement for invalid characters is configurable with the property "branch.replaceInvalidCharsWith".
   * If this property is empty, no replacements are performed.
   * </p>
   *
   * @param value
   *          the string that may or may not be a branch or tag name.
   * @param invalidTest
   *          the test whether a character is considered invalid.
   * @return the string with invalid characters (if any) replaced by the property value.
   */
  @NotNull
  public static String replaceInvalid(@NotNull String value, @NotNull InvalidCharTest invalidTest)
  {
    // The property is read on every call, so a change applies without a restart.
    final String replacement = replaceCharProp.getNonNullValue();

    if (replacement.isEmpty())
      return value;

    final StringBuilder sb = new StringBuilder(value);

    // The length is re-read each pass because a replacement longer than one character grows the
    // buffer. With "_", "a b" becomes "a_b".
    for (int i = 0; i < sb.length(); i++)
    {
      final char c = sb.charAt(i);

      if (invalidTest.isInvalid(c))
        sb.replace(i, i + 1, replacement);
    }
    return sb.toString();
  }

  protected BranchNameFilter()
  {
    // nothing
  }

  /**
   * Every element must be a CommitRef3, because the loops below cast the collection.
   */
  protected abstract @NotNull Collection getBranches2();

  protected abstract @Nullable CommitRef3 getCurrentBranch();

  /**
   * The exact match is checked first so it gets the more specific message. The second check folds
   * case on every platform.
   */
  @Override
  public void checkLocalBranchNotExisting(final String value) throws ValidationException
  {
    if (findBranch(value, c -> c.isBranch(), false) != null)
      throw new ValidationException("A local branch with this name already exists. Use a different name.");

    if (findBranch(value, c -> c.isBranch(), true) != null)
      throw new ValidationException("A local branch with the same name but different case already exists.");
  }

  /**
   * Uses the same order as the local check, but only over refs that have a remote.
   */
  @Override
  public void checkRemoteBranchNotExisting(final String value) throws ValidationException
  {
    if (findBranch(value, c -> c.hasRemote(), false) != null)
      throw new ValidationException("A remote branch with this name already exists. Use a different name.");

    if (findBranch(value, c -> c.hasRemote(), true) != null)
      throw new ValidationException("A remote branch with the same name but different case already exists.");
  }

  @Override
  public void checkNotCurrentBranch(final String value) throws ValidationException
  {
    if (isCurrentBranch(value))
      throw new ValidationException("Choose a different branch, the current branch can't be used.");
  }

  // Derives a branch name from the given ref that clashes with no existing local branch or tag.
  @Override
  public String suggestBranchName(final @NotNull CommitRef3 branch)
  {
    // Drops everything up to the first slash only: "origin/feature/x" becomes "feature/x".
    String name = branch.getDisplayName();

    int slash = name.indexOf('/');

    if (slash >= 0)
      name = name.substring(slash + 1);

    // Leading and trailing dots become spaces, which are trimmed below. ".hidden" ends up as
    // "hidden".
    if (name.startsWith("."))
      name = " " + name.substring(1);

    if (name.endsWith("."))
      name = name.substring(0, name.length() - 1) + " ";

    // A trailing ".lock" is cut to a space, so "x.lock" becomes "x".
    if (name.endsWith(".lock"))
      name = name.substring(0, name.length() - 5) + " ";

    final StringBuilder sb = new StringBuilder(name);

    for (int i = 0; i < sb.length(); i++)
    {
      char c = sb.charAt(i);

      if (isInvalidChar(c))
        sb.setCharAt(i, ' ');
    }

    name = sb.toString();
    // Each forbidden sequence becomes a space, and double spaces become single so the hyphens
    // below don't pile up.
    name = StringUtils.replaceAll(name, "..", " ");
    name = StringUtils.replaceAll(name, "@{", " ");
    name = StringUtils.replaceAll(name, "\\\\", " ");
    name = StringUtils.replaceAll(name, "  ", " ");

    if (name.startsWith(" "))
      name = name.substring(1);

    if (name.endsWith(" "))
      name = name.substring(0, name.length() - 1);

    // Falls back to "branch" when nothing usable remains.
    if (name.isEmpty())
      name = "branch";

    // For example, "origin/my feature" becomes "my-feature".
    name = name.replace(' ', '-');

    // localBranchExists and tagExists report an existing local branch or tag of that name, so the name is
    // taken only when both are false.
    if (!localBranchExists(name) && !tagExists(name))
      return name;

    // When refs track more than one remote, the remote's text is tried as a suffix before
    // numbering.
    if (hasMixedUpstreams())
    {
      final RefName remote = branch.getRemote();

      if (remote != null)
      {
        String name2 = name + "-" + remote.toText();

        if (!localBranchExists(name2) && !tagExists(name2))
          return name2;
      }
    }

    // Tries "-2", "-3" and so on. This ends because the ref collection is finite.
    for (int i = 2;; i++)
    {
      String name2 = name + "-" + i;

      if (!localBranchExists(name2) && !tagExists(name2))
        return name2;
    }
  }

  @Override
  public void checkValidBranchName(final String value) throws ValidationException
  {
    final String msg = validateRefName(value);

    if (msg != null)
      throw new ValidationException(msg);
  }

  /**
   * True when a local branch has this name.
   */
  @Override
  public final boolean localBranchExists(final String path)
  {
    return hasNameMatching(path, c -> c.isBranch());
  }

  /**
   * True when a ref with a remote has this name.
   */
  @Override
  public boolean remoteBranchExists(final String name)
  {
    return hasNameMatching(name, c -> c.hasRemote());
  }

  /**
   * True when a tag has this name.
   */
  @Override
  public boolean tagExists(final String name)
  {
    return hasNameMatching(name, c -> c.isTag());
  }

  /**
   * Display names of local branches, in a new sorted list on each call.
   */
  @Override
  public @NotNull List getBranches()
  {
    final List result = new ArrayList();

    for (final CommitRef3 branch : (Collection<CommitRef3>) getBranches2())
    {
      if (branch.isBranch())
        result.add(branch.getDisplayName());
    }

    result.sort(Comparators.NATURAL_ORDER);

    return result;
  }

  private boolean hasNameMatching(String name, final Predicate<CommitRef3> predicate)
  {
    return findBranch(name, predicate, ignoreCase) != null;
  }

  /**
   * Returns the first match in collection order. With ignoreCase, a match differing only in case
   * also counts.
   */
  private @Nullable CommitRef3 findBranch(final String name, final Predicate<CommitRef3> predicate, final boolean ignoreCase)
  {
    for (final CommitRef3 ref : (Collection<CommitRef3>) getBranches2())
    {
      if (!predicate.test(ref))
        continue;

      final String candidate = ref.getNameWithoutRemote();

      if (ignoreCase && candidate.equalsIgnoreCase(name) || candidate.equals(name))
        return ref;
    }
    return null;
  }

  /**
   * The first local branch with this display name decides, by equality with getCurrentBranch.
   */
  private boolean isCurrentBranch(final String value)
  {
    for (final CommitRef3 branch : (Collection<CommitRef3>) getBranches2())
    {
      if (!branch.isBranch() || !Objects.equals(value, branch.getDisplayName()))
        continue;

      return branch.equals(getCurrentBranch());
    }

    return false;
  }

  /**
   * True once two refs carry different non-null remotes. Refs without a remote are ignored.
   */
  private boolean hasMixedUpstreams()
  {
    RefName upstream = null;

    for (final CommitRef3 branch : (Collection<CommitRef3>) getBranches2())
    {
      final RefName remote = branch.getRemote();

      if (remote == null)
        continue;

      if (upstream == null)
        upstream = remote;
      else if (!Objects.equals(upstream, remote))
        return true;
    }

    return false;
  }

  /**
   * Characters below space are the control characters. The rest are listed explicitly.
   */
  private static boolean isInvalidChar(final char ch)
  {
    return ch < ' ' || StringUtils.containsChar(" ~^:?*[<>\\\"", ch);
  }
}
