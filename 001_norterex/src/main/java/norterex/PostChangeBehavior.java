package norterex;

/**
 * What should happen after a change.
 */
public enum PostChangeBehavior {
    /**
     * Nothing happens after a change.
     */
    NONE,

    /**
     * Move the focus to the next change.
     */
    FOCUS_NEXT_CHANGE,

    /**
     * Move the focus to the changed editor.
     */
    FOCUS_CHANGED_EDITOR,
}
