/*
 * Toolbar action for AI commit-message generation that hands the work to an AiCommitMessageCompose
 * controller and builds the action's drop-down menu. The constructor gives the controller two
 * callbacks. getConcurrencyMode reads preferences on every call, and updateState lets the
 * controller push image, tooltip, enabled and generating state back into this action. generate and
 * applyTriggers check the two trigger options in list order, and the first that fires starts
 * generation. generate, applyTriggers, setBusy, setMessage and updateState first check that they
 * run on the SWT thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiCommitMessageMenu extends Action implements ToolbarElement, RunnableHost {
    /**
     * Order matters: generate and applyTriggers stop at the first option that fires, so
     * SubmitOnStageOption wins over SubmitOnFocusOption when both would.
     */
    @NotNull private final List<AbstractCommitOption> actions = new ArrayList<>();
    @NotNull private final CommitTextHolder context;
    @NotNull private final Consumer menuFiller;
    @NotNull final Preferences config;
    /**
     * Holds the last generating flag reported through updateState; isVisible returns it, so the
     * element shows only while it is true.
     */
    private boolean generating;
    /**
     * True only while runInProgress is running its runnable; it is passed to each option's
     * handleCommit.
     */
    private boolean inProgress;
    Runnable changeListener;
    private final AiCommitMessageCompose controller;

    public AiCommitMessageMenu(@NotNull CommitTextHolder context, @NotNull Consumer menuFiller, @NotNull AiLogSinkFactory sinkFactory, CommandContext commandContext, @NotNull RepositoryClientFactory clientFactory,
                               @NotNull ActionOptions options, @NotNull DisposalCondition disposalCondition, @NotNull ShellScope scope) {
        this.context = context;
        this.menuFiller = menuFiller;
        config = options.getPreferences();
        controller = new AiCommitMessageCompose(context, sinkFactory, this::getConcurrencyMode, this::updateState, commandContext, clientFactory, options, disposalCondition, new SetupNotification(this, scope), scope);
        actions.add(new SubmitOnStageOption(config));
        actions.add(new SubmitOnFocusOption(config));
    }

    @Override protected void execute() {
        controller.performAction();
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        controller.populateMenu(menu);
        menu.markSeparatorNeeded();

        MenuBuilder m = menu.addTranslatedSubmenu("On Manual Intervention");
        ChangeNotifier notifier = new ChangeNotifier();
        m.add(createMenuItem("Continue with Description", MergeScope.DESCRIPTION, notifier));
        m.add(createMenuItem("Continue in Background", MergeScope.BACKGROUND, notifier));
        m.add(createMenuItem("Stop", MergeScope.NONE, notifier));
        menu.endSubmenu(m);
        menu.markSeparatorNeeded();

        for (AbstractCommitOption option : actions) {
            Action item = option.createMenuItem();
            // An option may supply no menu item, and it is then left out of the menu.
            if (item != null) {
                menu.add(item);
            }
        }
        menu.markSeparatorNeeded();

        menuFiller.accept(menu);
        // This runs after the menu is built, so opening the menu clears any notice the controller
        // was showing.
        controller.setNotice(null);
    }

    @Override public void draw(int x, int y, int width, int height, int state, int mouseX, GC gc, Display display) {}

    @Override @Nullable
    public String getTooltipText() {
        return null;
    }

    @Override public boolean isDeferred() {
        return true;
    }

    @Override public void runWhenIdle(Runnable listener) {
        // The listener is only stored here; this method does not run it.
        changeListener = listener;
    }

    @Override public boolean isVisible() {
        return generating;
    }

    @Nullable
    public CommitMessagePrompt generate(@NotNull ComposerState request, @Nullable ConnectionHost host, @NotNull UsageStats usage, @NotNull String key) {
        DisplayManager.checkSwtThread();
        CommitMessageComposer composer = controller.updateState(request, host, usage, key);
        AiConfig aiConfig = request.getSettings();
        CommitFilter filter = request.getModel();
        for (AbstractCommitOption option : actions) {
            // The options see the composer returned by the controller, which may be null. At most
            // one generation starts per call, because the loop breaks on the first true.
            if (option.update(aiConfig, filter, composer)) {
                controller.triggerGeneration(option.id, false);
                break;
            }
        }
        // Returns null when the controller returned no composer.
        return composer != null ? composer.getRequest() : null;
    }

    public void applyTriggers() {
        DisplayManager.checkSwtThread();
        for (AbstractCommitOption option : actions) {
            if (option.handleCommit(context, inProgress)) {
                controller.triggerGeneration(option.id, false);
                break;
            }
        }
    }

    public void runInProgress(@NotNull Runnable runnable) {
        inProgress = true;
        try {
            runnable.run();
        } finally {
            // The finally block clears the flag even when the runnable throws.
            inProgress = false;
        }
    }

    public void saveTriggers(@NotNull UsageStats usage, @NotNull String key) {
        for (AbstractCommitOption option : actions) {
            if (option.isEnabled()) {
                // Records one usage entry per enabled option; for example, key "ai." and option id
                // "x" record "ai.trigger.enabled.x".
                usage.recordInvocation(key + "trigger.enabled." + option.id);
            }
        }
    }

    public void setBusy(boolean busy) {
        DisplayManager.checkSwtThread();
        controller.setReasoningActive(busy);
    }

    public void setMessage(@Nullable String message) {
        DisplayManager.checkSwtThread();
        controller.setNotice(message);
    }

    public Action createPanel() {
        return new ProgressAction(this);
    }

    @NotNull
    private Action createMenuItem(@NotNull String text, @NotNull MergeScope scope, @NotNull ChangeNotifier notifier) {
        return new ConcurrencyOptionItem(this, text, notifier, scope);
    }

    final MergeScope getConcurrencyMode() {
        // Null is the string default, so an unset preference reaches fromValue as null, with
        // BACKGROUND passed as its fallback.
        return MergeScope.fromValue(config.getString("ai.commitMessageGeneration.concurrency", null), MergeScope.BACKGROUND);
    }

    private void updateState(@NotNull Image image, @Nullable String status, boolean generating, boolean enabled) {
        DisplayManager.checkSwtThread();
        setImage(image);
        setToolTipText(status);
        setEnabled(enabled);
        refreshState();
        // refreshState runs once for the image, tooltip and enabled changes. It runs again only
        // when the generating flag flips, after the field is updated, so isVisible already reports
        // the new value.
        if (this.generating != generating) {
            this.generating = generating;
            refreshState();
        }
    }
}
