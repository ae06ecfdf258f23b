package norterex;

/**
 * How the texts of an action are treated when they are shown: constant texts are fixed, changing
 * texts are rebuilt by the action itself while it lives, and off texts (tool, window, account and
 * debug names) are shown as they are.
 */
public enum ActionState {
    constant, changing, off
}
