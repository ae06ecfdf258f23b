package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Specifies known output messages of commands.
 */
public final class OutputPatterns
{
    private final String name;
    private final OptionStore store;
    /**
     * Both sets hold the same Pattern instances, so dismissibility is tested by identity; a
     * pattern compiled a second time would not be found in the dismissible set.
     */
    private final Set patterns = new HashSet();
    private final Set dismissiblePatterns = new HashSet();

    /**
     * Creates a new instance for checking the known result strings of checkout commands.
     *
     * @param name Name which identifies the command with respect to the <code>Don't display again...</code> checkbox.
     * @param store The <code>OptionStore</code> where the choice of <code>Don't display again...</code> for this kind of command is
     * remembered.
     * @return An instance which looks for warnings and errors when used in conjunction with <code>OutputRequest</code>.
     */
    public static OutputPatterns forCheckout(String name, OptionStore store)
    {
        // Checkout patterns add the ref warnings, the conflict patterns and the overwrite warning.
        OutputPatterns ret = forRefs(name, store);
        addCheckoutPatterns(ret);
        return ret;
    }

    /**
     * Creates a new instance for checking the known result strings of commands which may lead to merge conflicts.
     *
     * @param name Name which identifies the command with respect to the <code>Don't display again...</code> checkbox.
     * @param store The <code>OptionStore</code> where the choice of <code>Don't display again...</code> for this kind of command is
     * remembered.
     * @return An instance which looks for warnings and errors when used in conjunction with <code>OutputRequest</code>.
     */
    public static OutputPatterns forConflicts(@NotNull String name, @NotNull OptionStore store)
    {
        OutputPatterns ret = forRefs(name, store);
        addConflictPatterns(ret);
        return ret;
    }

    /**
     * Creates a new instance for checking the known result strings of <code>git push</code>.
     *
     * @param name Name which identifies the command with respect to the <code>Don't display again...</code> checkbox.
     * @param store The <code>OptionStore</code> where the choice of <code>Don't display again...</code> for this kind of command is
     * remembered.
     * @param allowFastForwardPull <code>true</code> if the checkout and conflict patterns are checked as well.
     * @return An instance which looks for warnings and errors when used in conjunction with <code>OutputRequest</code>.
     */
    public static OutputPatterns forPush(@NotNull String name, @NotNull OptionStore store, boolean allowFastForwardPull)
    {
        OutputPatterns ret = new OutputPatterns(name, store);
        // Push failures are dismissible; when fast-forward pull is allowed the checkout patterns
        // are checked too.
        ret.addDismissiblePattern("failed to push some refs to '.+'"); //$NON-NLS-1$
        ret.addDismissiblePattern("'.+' rejected \\(non-fast-forward\\)"); //$NON-NLS-1$
        if (allowFastForwardPull) {
            addCheckoutPatterns(ret);
        }
        return ret;
    }

    public static OutputPatterns forRefs(@NotNull String name, @NotNull OptionStore store)
    {
        OutputPatterns ret = new OutputPatterns(name, store);
        ret.addPattern("refname '.*' is ambiguous\\."); //$NON-NLS-1$
        // Matches line-ending conversion warnings such as "LF will be replaced by CRLF in
        // file.txt.".
        ret.addPattern("(LF|CR|CRLF) will be replaced by (LF|CR|CRLF) in .*\\."); //$NON-NLS-1$
        return ret;
    }

    /**
     * Creates a new instance for checking the known result strings of commands which report the relation between branches.
     *
     * @param name Name which identifies the command with respect to the <code>Don't display again...</code> checkbox.
     * @param store The <code>OptionStore</code> where the choice of <code>Don't display again...</code> for this kind of command is
     * remembered.
     * @return An instance which looks for warnings and errors when used in conjunction with <code>OutputRequest</code>.
     */
    public static OutputPatterns forBranchStatus(@NotNull String name, @NotNull OptionStore store)
    {
        OutputPatterns ret = new OutputPatterns(name, store);
        ret.addPattern("Branches '.+' and '.+' have diverged\\."); //$NON-NLS-1$
        ret.addPattern("And local branch '.+' is ahead of '.+'\\."); //$NON-NLS-1$
        ret.addPattern("And local branch '.+' is behind of '.+'\\."); //$NON-NLS-1$
        ret.addPattern("And branch '.+' may be fast-forwarded\\."); //$NON-NLS-1$
        // Branch status reports also include the conflict patterns, but not the ref warnings.
        addConflictPatterns(ret);
        return ret;
    }

    private OutputPatterns(@NotNull String name, @NotNull OptionStore store)
    {
        this.name = name;
        this.store = store;
    }

    /**
     * Returns the key which identifies a result string in <code>this</code>.
     *
     * @return The key which identifies a result string in <code>this</code>.
     */
    @NotNull
    public String getOutputKey()
    {
        // For name "pull" the key is "output.pull"; OutputPane appends ".<unknown>" to it for
        // unfinished commands.
        final String ret = "output." + name;
        return ret;
    }

    /**
     * Returns the <code>OptionStore</code> where the choice of <code>Don't display again...</code> for this kind of command is
     * remembered.
     *
     * @return The <code>OptionStore</code> where the choice of <code>Don't display again...</code> for this kind of command is
     * remembered.
     */
    @NotNull
    public OptionStore getStore()
    {
        OptionStore ret = store;
        return ret;
    }

    /**
     * Matches a result string against the set of patterns. Matching is detected if and only if the given <code>String</code>
     * matches one of the <code>Pattern</code>s.
     *
     * @param result The output of the last command must be provided in that argument.
     * @return The matching pattern and whether it is dismissible, or <code>null</code> if no pattern matches.
     */
    @Nullable
    public Pair match(String result)
    {
        // The whole result string must match, not just contain, a pattern; a set's iteration order
        // is unspecified, so when several patterns match, which one is returned is undefined.
        for (Iterator it = patterns.iterator(); it.hasNext(); ) {
            final Pattern pattern = (Pattern)it.next();
            if (pattern.matcher(result).matches()) {
                // The Pair carries the regex source text and whether that pattern is dismissible.
                return new Pair(pattern.pattern(), dismissiblePatterns.contains(pattern));
            }
        }
        return null;
    }

    private Pattern addPattern(String pattern)
    {
        final Pattern ret = Pattern.compile(pattern);
        patterns.add(ret);
        return ret;
    }

    /**
     * Dismissible patterns are also added to the ordinary set, so match finds them too.
     */
    private void addDismissiblePattern(String pattern)
    {
        dismissiblePatterns.add(addPattern(pattern));
    }

    private static void addCheckoutPatterns(OutputPatterns ret)
    {
        addConflictPatterns(ret);
        ret.addPattern("Your local changes to the following files would be overwritten by checkout\\:"); //$NON-NLS-1$
    }

    private static void addConflictPatterns(OutputPatterns ret)
    {
        // Lines from rebase, cherry-pick and am conflicts; all of them can be dismissed.
        ret.addDismissiblePattern("could not apply .*"); //$NON-NLS-1$

        ret.addDismissiblePattern("Cherry-picking failed because of conflicts\\."); //$NON-NLS-1$
        ret.addDismissiblePattern("Failed to merge in the changes\\."); //$NON-NLS-1$
        ret.addDismissiblePattern("Patch failed at .*"); //$NON-NLS-1$
        ret.addDismissiblePattern("Resolve all conflicts manually, mark them as resolved with"); //$NON-NLS-1$
        // The "." characters here are unescaped and match any character.
        ret.addDismissiblePattern("\"git add/rm <conflicted_files>\", then run \"git rebase --continue\"."); //$NON-NLS-1$
        ret.addDismissiblePattern("hint\\: Use \\'git am --show-current-patch\\' to see the failed patch"); //$NON-NLS-1$
        ret.addDismissiblePattern("You can instead skip this commit\\: run \"git rebase --skip\"."); //$NON-NLS-1$
        ret.addDismissiblePattern("To abort and get back to the state before \"git rebase\", run \"git rebase --abort\"."); //$NON-NLS-1$
    }
}
