/*
 * Fixed English strings for the resolve dialogs. resolvedLabel and conflictedLabel return the same
 * text as markResolvedText and leaveConflictedText.
 */
package norterex;

public final class ConflictTexts {
    public static String markResolvedText() {
        return "Mark Resolved";
    }

    public static String leaveConflictedText() {
        return "Leave Conflicted";
    }

    public static String conflictHelpText() {
        return "To complete a conflict resolution, the file needs to be marked as resolved (git stage). Until marked as resolved, the file remains in conflicted state and you can try other conflict resolutions.";
    }

    public static String leaveAsIsText() {
        return "Leave as is";
    }

    public static String setToPrefix() {
        return "Set to ";
    }

    public static String resolveTitle() {
        return "Resolve";
    }

    public static String contentLabel() {
        return "Content";
    }

    public static String resolvedLabel() {
        return ConflictTexts.markResolvedText();
    }

    public static String conflictedLabel() {
        return ConflictTexts.leaveConflictedText();
    }
}
