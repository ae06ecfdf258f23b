/*
 * Keeps a browser-style history of blame targets. A model-change listener appends each new target
 * to the back stack. Back, forward and menu jumps move entries between the two stacks and set the
 * model target without that change being recorded again. The action classes read both stacks
 * directly to decide whether they are enabled.
 */
package norterex;

import java.util.LinkedList;

/**
 * Back, forward, and history-jump actions for blame commit navigation.
 */
public class BlameNavigationHistory {
    public BlameNavigationHistory(BlameModel model, SessionRegistry sessions, DateFormatFactory dateFormats) {
        this.backStack = new LinkedList();
        this.forwardStack = new LinkedList();
        this.lastModelId = 0;
        this.model = model;
        // Listens for "model-data-changed" events. Events raised while navigateTo runs are
        // ignored, so history moves don't record themselves.
        model.getEvents().register((changes) -> {
            if (this.suppressDepth > 0) {
                return;
            }

            int modelId = model.getBlameGeneration();
            // A new blame generation starts a fresh history. lastModelId starts at 0, so a first
            // generation of 0 keeps the existing entries.
            if (modelId != this.lastModelId) {
                this.backStack.clear();
                this.forwardStack.clear();
                this.lastModelId = modelId;
            }

            AnchoredRef current = model.getBlameTarget();
            if (current == null) {
                return;
            }

            this.recordEntry(current);
        }, new String[]{"model-data-changed"});
        this.backAction = new BackHistoryAction(this, sessions, dateFormats);
        this.forwardAction = new ForwardAction(this, "Forward");
        this.updateActions();
    }

    public Action getBackAction() {
        return this.backAction;
    }

    public Action getForwardAction() {
        return this.forwardAction;
    }

    final void goBack() {
        if (this.backStack.size() < 2) {
            return;
        }
        // Example: back [A, B, C] becomes [A, B] with forward [C], and B is shown.
        AnchoredRef removed = (AnchoredRef) this.backStack.removeLast();
        this.forwardStack.add(0, removed);
        AnchoredRef previous = (AnchoredRef) this.backStack.getLast();
        this.navigateTo(previous);
    }

    final void goForward() {
        if (this.forwardStack.size() < 1) {
            return;
        }
        AnchoredRef next = (AnchoredRef) this.forwardStack.removeFirst();
        // The front of the forward stack is the nearest later entry. With back [A, B] and forward
        // [C], this restores back [A, B, C] and shows C.
        this.backStack.add(next);
        this.navigateTo(next);
    }

    final void navigateTo(AnchoredRef ref) {
        // This counter makes the listener skip the change triggered by this call. It is restored
        // in finally even if setBlameTarget throws, and it only covers events delivered during the
        // call.
        ++this.suppressDepth;
        try {
            this.model.setBlameTarget(ref, null, false, false);
        } finally {
            --this.suppressDepth;
        }
        this.updateActions();
    }

    private void recordEntry(AnchoredRef ref) {
        // A target equal to the current top is not stored twice. A new distinct target drops all
        // forward entries.
        if (this.backStack.size() > 0) {
            AnchoredRef last = (AnchoredRef) this.backStack.getLast();
            if (last.equals(ref)) {
                return;
            }
        }
        this.backStack.add(ref);
        this.forwardStack.clear();
        this.updateActions();
    }

    private void updateActions() {
        this.backAction.refreshState();
        this.forwardAction.refreshState();
    }

    /**
     * Ordered oldest to newest; the last element is the target now shown.
     */
    final LinkedList backStack;
    /**
     * Ordered nearest first; the first element is the next forward target.
     */
    final LinkedList forwardStack;
    private final BlameModel model;
    private final Action backAction;
    private final Action forwardAction;
    private int suppressDepth;
    private int lastModelId;
}
