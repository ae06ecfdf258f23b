package norterex;

/**
 * How an action takes part where actions are listed by name, such as the action search and the
 * shortcut settings: a constant action keeps its name, a changing action changes its name or
 * content with the context, and an off action (debug actions and entries built per window, tool,
 * account or template) is left out.
 */
public enum ActionState {
    /**
     * Actions start as constant, which is Action's default; setState changes it.
     */
    constant, changing, off
}
